/*
 * Holds the Sandre code record and the JSON Reads that builds one from a JSON object.
 */
package solviVia.model

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json.JodaReads._
import play.api.libs.json.{JsPath, Reads}

case class SandreCode(
  field: String,
  code: Int,
  name: String,
  comment: Option[String] = None,
  creation: Option[DateTime] = None,
  updateDate: Option[DateTime] = None
)

object SandreCode {
  /**
   * The read fails unless field, code and name are present with these types; comment, creation and
   * updateDate become None when missing or null, so {"field":"x","code":3,"name":"y"} gives
   * SandreCode("x",3,"y",None,None,None).
   */
  implicit val sandreReads: Reads[SandreCode] = (
    (JsPath \ "field").read[String] and
    (JsPath \ "code").read[Int] and
      (JsPath \ "name").read[String] and
      (JsPath \ "comment").readNullable[String] and
      (JsPath \ "creation").readNullable[DateTime] and
      (JsPath \ "updateDate").readNullable[DateTime]
    )(SandreCode.apply _)
}
