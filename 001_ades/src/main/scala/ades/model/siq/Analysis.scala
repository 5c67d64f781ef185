/*
 * Turns one Analyse element of an ADES sample into a flat analysis record. The sample id comes
 * from the caller, and the qualitometer and support come from the already built Sample. The
 * producer, lab and specimen ids are also passed in by the caller. Every other field is the first
 * non-blank text under the element, read through SampleParser's text, double, date and hour
 * helpers, which give None when the element is missing or unreadable.
 */
package ades.model.siq

import ades.parser.SampleParser.{date, double, hour, text}
import org.joda.time.DateTime

import scala.xml.Node

case class Analysis(prelevementId: Double,
                    qualitometerId: Double,
                    analysisDate: Option[DateTime],
                    analysisHour: Option[DateTime],
                    producer: Option[Double],
                    labo: Option[Double],
                    accreditation: Option[String],
                    result: Option[Double],
                    parameter: Option[String],
                    unit: Option[String],
                    remark: Option[String],
                    location: Option[String],
                    trouble: Option[String],
                    qualification: Option[String],
                    method: Option[String],
                    fraction: Option[String],
                    methodFraction: Option[String],
                    support: Option[String],
                    status: Option[String],
                    analysisComment: Option[String],
                    resultComment: Option[String],
                    specimen: Option[Double],
                    uncertainty: Option[Double],
                    solvent: Option[String],
                    refResult: Option[Double],
                    quantitationLimit: Option[Double],
                    detectionLimit: Option[Double],
                    saturationThreshold: Option[Double])

object Analysis {
  /**
   * Reads an Analyse node of an ADES sample. The support is the sample's; the analysis method is
   * not searched inside the fractionation method nor inside the specimen.
   */
  def parseAdes(analysisNode: Node, sample: Sample, sampleId: Double, producerId: Option[Double],
                laboId: Option[Double], specimenId: Option[Double]): Analysis = {
    // SampleParser.text searches at any depth. Without this filter, a CdMethode nested in
    // MetFractionnement or EchantAnalyse could be taken as the analysis method, so only the other
    // child subtrees are kept.
    val methodNodes = analysisNode.child.filterNot(n => n.label == "MetFractionnement" || n.label == "EchantAnalyse")
    // Arguments are positional and many share a type, so swapping two Option[String] fields would
    // still compile; keep them in the case class order. The support becomes the whole-number text
    // of the sample's code, so Some(3.0) gives "3". refResult is always None here.
    Analysis(sampleId, sample.qualitometer, date(analysisNode, "DateAna"), hour(analysisNode, "HeureAna"),
      producerId, laboId, text(analysisNode, "AccreAna"), double(analysisNode, "RsAna"),
      text(analysisNode, "CdParametre"), text(analysisNode, "CdUniteMesure"), text(analysisNode, "CdRqAna"),
      text(analysisNode, "CdInsituAna"), text(analysisNode, "CdDifficulteAnalyse"), text(analysisNode, "CdQualAna"),
      text(methodNodes, "CdMethode"), text(analysisNode, "CdFractionAnalysee"),
      text(analysisNode \ "MetFractionnement", "CdMethode"), sample.support.map(_.toInt.toString),
      text(analysisNode, "CdStatutAna"), text(analysisNode, "CommentairesAna"), text(analysisNode, "ComResultatAna"),
      specimenId, double(analysisNode, "IncertAna"), text(analysisNode, "CdSolvant"), None,
      double(analysisNode, "LQAna"), double(analysisNode, "LDAna"), double(analysisNode, "LSAna"))
  }
}
