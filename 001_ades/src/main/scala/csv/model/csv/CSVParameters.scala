/*
 * Holds the settings for importing CSV data for one station, parsed from JSON. Fields read with
 * readNullable become None when missing or null. A missing or mistyped stationCode, stationId or
 * data makes the whole read fail.
 */
package csv.model.csv

import play.api.libs.json._
import play.api.libs.functional.syntax._
import csv.model.CSVDataColumn

case class CSVParameters(directory: Option[String], filter: Option[String], stationCode: String, stationId: Int,
                         factor: Option[Double], offset: Option[Double], data: Seq[CSVDataColumn], dateColumn: Option[Int], hourColumn: Option[Int])

object CSVParameters {
  /**
   * The combinators must stay in the case class's field order, because CSVParameters.apply
   * receives the values by position.
   */
  implicit val jsonReads: Reads[CSVParameters] = (
    (JsPath \ "directory").readNullable[String] and
    (JsPath \ "filter").readNullable[String] and
    (JsPath \ "stationCode").read[String] and
    (JsPath \ "stationId").read[Int] and
    (JsPath \ "factor").readNullable[Double] and
    (JsPath \ "offset").readNullable[Double] and
    (JsPath \ "data").read[Seq[CSVDataColumn]] and
    (JsPath \ "dateColumn").readNullable[Int] and
    (JsPath \ "hourColumn").readNullable[Int]
  )(CSVParameters.apply _)
}
