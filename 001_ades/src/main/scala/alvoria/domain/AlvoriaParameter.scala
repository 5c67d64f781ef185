/*
 * Holds a station name and three optional Boolean flags, with a hand-written Play JSON Format.
 * Reading checks each field on its own and gathers every failure into one JsError. The case class
 * is built only when no field failed. Writing drops fields that come out as null.
 */
package alvoria.domain

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json.JsonValidationError
import play.api.libs.json._

case class AlvoriaParameter(station: String, withRaw: Option[Boolean], withMax: Option[Boolean], withMin: Option[Boolean])

object AlvoriaParameter {

  implicit val jsonReads: Format[AlvoriaParameter] =  new Format[AlvoriaParameter] {

    def reads(json: JsValue): JsResult[AlvoriaParameter] = {
      // a failed field validation reports the path lookup error first, if there is one
      val stationPath = JsPath \ "station"
      val stationLookup = stationPath.asSingleJsResult(json)
      val stationRead = (json \ "station").validateAuto[String].repath(stationPath)
      // A successful read is kept as it is; otherwise the path lookup is flatMapped first, so a
      // lookup failure is reported in place of the validation error.
      val station = stationRead match {
        case success @ JsSuccess(_, _) => success
        case _ => stationLookup.flatMap(_ => stationRead)
      }
      val withRawPath = JsPath \ "withRaw"
      val withRawLookup = withRawPath.asSingleJsResult(json)
      val withRawRead = (json \ "withRaw").validateAuto[Option[Boolean]].repath(withRawPath)
      val withRaw = withRawRead match {
        case success @ JsSuccess(_, _) => success
        case _ => withRawLookup.flatMap(_ => withRawRead)
      }
      val withMaxPath = JsPath \ "withMax"
      val withMaxLookup = withMaxPath.asSingleJsResult(json)
      val withMaxRead = (json \ "withMax").validateAuto[Option[Boolean]].repath(withMaxPath)
      val withMax = withMaxRead match {
        case success @ JsSuccess(_, _) => success
        case _ => withMaxLookup.flatMap(_ => withMaxRead)
      }
      val withMinPath = JsPath \ "withMin"
      val withMinLookup = withMinPath.asSingleJsResult(json)
      val withMinRead = (json \ "withMin").validateAuto[Option[Boolean]].repath(withMinPath)
      val withMin = withMinRead match {
        case success @ JsSuccess(_, _) => success
        case _ => withMinLookup.flatMap(_ => withMinRead)
      }
      // Errors from all four fields are flattened together, so one bad input reports every failing
      // field, not just the first one.
      val errors = Seq(station, withRaw, withMax, withMin).collect{case JsError(e) => e}.flatten
      if (errors.isEmpty)
        try {
          // Each .get runs only when errors is empty, so each result here is a JsSuccess.
          JsSuccess(AlvoriaParameter(station.get, withRaw.get, withMax.get, withMin.get))
        } catch {
          // An IllegalArgumentException raised while building the value becomes a JsError whose
          // message is the full stack trace text.
          case e: IllegalArgumentException => {
            val sw      = new StringWriter
            val pw      = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(JsonValidationError(sw.toString, e))
          }
        }
      else
        JsError(errors)
    }

    // Json.toJson turns a None flag into JsNull, and the filter removes it, so
    // AlvoriaParameter("x", None, Some(true), None) writes as {"station":"x","withMax":true}.
    override def writes(obj: AlvoriaParameter): JsObject =
      JsObject(Seq(
        "station" -> Json.toJson(obj.station),
        "withRaw" -> Json.toJson(obj.withRaw),
        "withMax" -> Json.toJson(obj.withMax),
        "withMin" -> Json.toJson(obj.withMin)
      ).filterNot(_._2 == JsNull))

  }
}
