package ades.parser

import ades.domain.siq.QualitometerPoint
import ades.model.siq.Operation
import ades.parser.SampleParser.{date, double, hour, text}

import scala.xml.Node

object OperationParser {

  /**
   * Builds the operation of an ADES Prelevement; Left when it has no readable DatePrel. The point
   * is the first one whose depth range holds ProfondeurPrel, else None. Qualification and status
   * are set later from the analyses.
   */
  def parse(sampleXml: Node, qualitometerId: Double, qualitometerPoints: Seq[QualitometerPoint],
            contributorId: Option[Double]): Either[String, Operation] = {
    val depth = double(sampleXml, "ProfondeurPrel")
    val point = qualitometerPoints.find(p => depth.exists(d =>
      p.startDepth.exists(_ <= d) && p.endDepth.exists(d <= _))).map(_.id)
    date(sampleXml, "DatePrel").toRight("No start date for sample " + text(sampleXml, "CdPrelevement").getOrElse(""))
      .map(start => Operation(None, qualitometerId, start, hour(sampleXml, "HeurePrel"), date(sampleXml, "DateFinPrel"),
        hour(sampleXml, "HeureFinPrel"), text(sampleXml, "CommentairesPrel"), point, contributorId,
        double(sampleXml \ "Support", "CdSupport"), None, None, None))
  }
}
