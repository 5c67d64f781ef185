/*
 * Holds an altitude valid from startDate until an optional endDate for one idPiezo, decoded from
 * JSON by the implicit Reads.
 */
package ades.domain.sies

import org.joda.time.DateTime
import play.api.libs.json.Reads._
import play.api.libs.json.JodaReads._
import play.api.libs.json._
import play.api.libs.functional.syntax._

// Données sur les systèmes altimétriques d'un piézomètre

case class AltimetrySystem(

  idPiezo: Int,

  startDate: DateTime,

  endDate: Option[DateTime],

  altitude: Double)

object AltimetrySystem {
  /**
   * An absent or null endDate yields None; any other missing field fails the read.
   */
  implicit val altimetrySystemReads : Reads[AltimetrySystem] = (
    (JsPath \ "idPiezo").read[Int] and
    (JsPath \ "startDate").read[DateTime] and
    (JsPath \ "endDate").readNullable[DateTime] and
    (JsPath \ "altitude").read[Double]
  )(AltimetrySystem.apply _)
}
