package ades.parser

import ades.model.siq.Sample
import org.joda.time.DateTime
import util.DateUtil

import scala.util.Try
import scala.xml.{Node, NodeSeq}

object SampleParser {

  /**
   * Builds the sample of an ADES Prelevement. Only called once OperationParser has read its
   * DatePrel; a missing HeurePrel gives midnight.
   */
  def parse(sampleXml: Node, qualitometerId: Double, operationId: Double, contributorId: Option[Double]): Sample =
    Sample(None, qualitometerId, operationId, date(sampleXml, "DatePrel").get,
      hour(sampleXml, "HeurePrel").getOrElse(DateUtil.hourFormater.parseDateTime("00:00:00")),
      text(sampleXml, "CommentairesPrel"), contributorId, text(sampleXml, "RefPrelPrel"),
      double(sampleXml \ "Support", "CdSupport"), None, None, None, double(sampleXml, "ProfondeurPrel"), None)

  // The first non-blank text of the element named label at any depth under node; None otherwise.
  def text(node: NodeSeq, label: String): Option[String] =
    (node \\ label).map(_.text.trim).find(_.nonEmpty)

  def double(node: NodeSeq, label: String): Option[Double] = text(node, label).flatMap(s => Try(s.toDouble).toOption)

  // Dates are "yyyy-MM-dd", hours "HH:mm:ss"; an unreadable value gives None.
  def date(node: NodeSeq, label: String): Option[DateTime] =
    text(node, label).flatMap(s => Try(DateUtil.dateFormater.parseDateTime(s)).toOption)

  def hour(node: NodeSeq, label: String): Option[DateTime] =
    text(node, label).flatMap(s => Try(DateUtil.hourFormater.parseDateTime(s)).toOption)
}
