/*
 * Holds a height valid from startDate until an optional endDate for one idPiezo, decoded from JSON
 * by the implicit Reads.
 */
package ades.domain.sies

import org.joda.time.DateTime
import play.api.libs.json.Reads._
import play.api.libs.json.JodaReads._
import play.api.libs.json._
import play.api.libs.functional.syntax._

// Données sur les repères d'un piézomètre

case class Landmark(
  idPiezo: Int, 
  startDate: DateTime, 
  endDate: Option[DateTime],
  height: Double)

object Landmark {
  /**
   * Dates go through the Joda DateTime Reads; an absent or null endDate yields None.
   */
  implicit val landmarkReads : Reads[Landmark] = (
    (JsPath \ "idPiezo").read[Int] and
    (JsPath \ "startDate").read[DateTime] and
    (JsPath \ "endDate").readNullable[DateTime] and
    (JsPath \ "height").read[Double]
  )(Landmark.apply _)
}
