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
      val path1 = JsPath \ "station"
      val resolved1 = path1.asSingleJsResult(json)
      val result1 = (json \ "station").validateAuto[String].repath(path1)
      val o1 = result1 match {
        case success @ JsSuccess(_, _) => success
        case _ => resolved1.flatMap(_ => result1)
      }
      val path2 = JsPath \ "withRaw"
      val resolved2 = path2.asSingleJsResult(json)
      val result2 = (json \ "withRaw").validateAuto[Option[Boolean]].repath(path2)
      val o2 = result2 match {
        case success @ JsSuccess(_, _) => success
        case _ => resolved2.flatMap(_ => result2)
      }
      val path3 = JsPath \ "withMax"
      val resolved3 = path3.asSingleJsResult(json)
      val result3 = (json \ "withMax").validateAuto[Option[Boolean]].repath(path3)
      val o3 = result3 match {
        case success @ JsSuccess(_, _) => success
        case _ => resolved3.flatMap(_ => result3)
      }
      val path4 = JsPath \ "withMin"
      val resolved4 = path4.asSingleJsResult(json)
      val result4 = (json \ "withMin").validateAuto[Option[Boolean]].repath(path4)
      val o4 = result4 match {
        case success @ JsSuccess(_, _) => success
        case _ => resolved4.flatMap(_ => result4)
      }
      // Errors from every field are gathered together, so one read reports all bad fields at once
      // rather than stopping at the first.
      val errors = Seq(o1, o2, o3, o4).collect{case JsError(e) => e}.flatten
      if (errors.isEmpty)
        try {
          // Each .get is reached only when no result is a JsError, so none of them can throw here.
          JsSuccess(AlvoriaParameter(o1.get, o2.get, o3.get, o4.get))
        } catch {
          // An IllegalArgumentException raised while building the value becomes a JsError carrying
          // its printed stack trace.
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

    override def writes(obj: AlvoriaParameter): JsObject =
      // Entries that serialise to JsNull, such as a None option, are left out of the object.
      JsObject(Seq(
        "station" -> Json.toJson(obj.station),
        "withRaw" -> Json.toJson(obj.withRaw),
        "withMax" -> Json.toJson(obj.withMax),
        "withMin" -> Json.toJson(obj.withMin)
      ).filterNot(_._2 == JsNull))

  }
}
