/*
 * Parameter set for one station's import, built from JSON by the companion's implicit Reads, which
 * feeds eight parsed fields to the case class constructor.
 */
package csv.model.scada

import play.api.libs.json._
import play.api.libs.functional.syntax._
import csv.model.CSVDataColumn

case class ScadaParameters(
    directory: Option[String],
    filter: Option[String],
    stationCode: String,
    factor: Option[Double],
    offset: Option[Double],
    data: Seq[CSVDataColumn],
    dateColumn: Option[Int],
    hourColumn: Option[Int]
)

object ScadaParameters {
  /**
   * Only stationCode and data are required; a missing or null optional key gives None, while a
   * missing required key or a wrong type fails the whole read with a JsError.
   */
  implicit val jsonReads: Reads[ScadaParameters] = (
    (JsPath \ "directory").readNullable[String] and
    (JsPath \ "filter").readNullable[String] and
    (JsPath \ "stationCode").read[String] and
    (JsPath \ "factor").readNullable[Double] and
    (JsPath \ "offset").readNullable[Double] and
    (JsPath \ "data").read[Seq[CSVDataColumn]] and
    (JsPath \ "dateColumn").readNullable[Int] and
    (JsPath \ "hourColumn").readNullable[Int]
  )(ScadaParameters.apply _)
}
