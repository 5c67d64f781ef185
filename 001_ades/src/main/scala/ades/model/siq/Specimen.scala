package ades.model.siq

import ades.parser.SampleParser.text
import org.joda.time.DateTime

import scala.xml.Node

case class Specimen(sampleId: Double,
                    qualitometerId: Double,
                    startDate: Option[DateTime],
                    startHour: Option[DateTime],
                    reference: Option[String],
                    comment: Option[String],
                    preservationMethod: Option[String])

object Specimen {
  /**
   * Reads the EchantAnalyse node of an analysis, if any; the specimen is dated as its sample.
   */
  def parseAdes(node: Option[Node], sample: Sample, sampleId: Double): Option[Specimen] =
    node.map(n => Specimen(sampleId, sample.qualitometer, Some(sample.startDate), Some(sample.startHour),
      text(n, "RefEchantillonLabo"), text(n, "CommentairesEchant"), text(n, "CdMethode")))
}
