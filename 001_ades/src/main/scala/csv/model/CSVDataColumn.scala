/*
 * Pairs an id with a column index, read from JSON where both "id" and "column" must be integers.
 */
package csv.model

import play.api.libs.json._
import play.api.libs.functional.syntax._

case class CSVDataColumn(id: Int, column: Int)

object CSVDataColumn {
  implicit val jsonReads: Reads[CSVDataColumn] = (
    (JsPath \ "id").read[Int] and
    (JsPath \ "column").read[Int]
  )(CSVDataColumn.apply _)
}
