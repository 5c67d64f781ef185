/*
 * Maps a qualitometer point, with its optional depth range, period and comment, to and from JSON
 * using Play JSON combinators. There are two readers. The explicit reads matches the keys the
 * implicit writer emits. The implicit reader takes input keyed qualitometerId and pointId. A
 * helper builds a bare point from a qualitometer code.
 */
package ades.domain.siq

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{JsPath, Reads, Writes}
import surfaceQualitometer.domain.input.SurfaceQualitometerOperationInput

/**
 * Both codes are Double, so a JSON value like 12 reads as 12.0. The five optional fields default
 * to None, so a point can be built from the two codes alone.
 */
case class QualitometerPoint(codequalitometre : Double,
                              id : Double,
                              startDepth : Option[Double] = None,
                              endDepth : Option[Double] = None,
                              start : Option[DateTime] = None,
                              end : Option[DateTime] = None,
                              comment : Option[String] = None
                             )

object QualitometerPoint {

  /**
   * Not implicit, so callers must pass it by name. readNullable turns a missing or null optional
   * key into None.
   */
  val reads: Reads[QualitometerPoint] = (
    (JsPath \ "codequalitometre").read[Double] and
      (JsPath \ "id").read[Double] and
      (JsPath \ "startDepth").readNullable[Double] and
      (JsPath \ "endDepth").readNullable[Double] and
      (JsPath \ "start").readNullable[DateTime] and
      (JsPath \ "end").readNullable[DateTime] and
      (JsPath \ "comment").readNullable[String]
    ) (QualitometerPoint.apply _)

  /**
   * writeNullable leaves out any key whose value is None instead of writing null.
   */
  implicit val writes: Writes[QualitometerPoint] = (
    (JsPath \ "codequalitometre").write[Double] and
      (JsPath \ "id").write[Double] and
      (JsPath \ "startDepth").writeNullable[Double] and
      (JsPath \ "endDepth").writeNullable[Double] and
      (JsPath \ "start").writeNullable[DateTime] and
      (JsPath \ "end").writeNullable[DateTime] and
      (JsPath \ "comment").writeNullable[String]
    ) (unlift(QualitometerPoint.unapply))

  // Reads a point from input that names the fields "qualitometerId" and "pointId"
  implicit val readQualitometerPoint: Reads[QualitometerPoint] = (
    (JsPath \ "qualitometerId").read[Double] and
      (JsPath \ "pointId").read[Double] and
      (JsPath \ "startDepth").readNullable[Double] and
      (JsPath \ "endDepth").readNullable[Double] and
      (JsPath \ "start").readNullable[DateTime] and
      (JsPath \ "end").readNullable[DateTime] and
      (JsPath \ "comment").readNullable[String]
    ) (QualitometerPoint.apply _)

  def toQualitometerPoint(surfaceQualitometerOperationInput: SurfaceQualitometerOperationInput, qualitometerId : Double): QualitometerPoint = {
    // The result carries the given code as codequalitometre, id 0, and None for every optional
    // field.
    QualitometerPoint(qualitometerId, 0)
  }

}
