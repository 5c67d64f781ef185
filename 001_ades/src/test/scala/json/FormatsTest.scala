/*
 * Checks the play-json Reads and Writes of several models. Each case either parses JSON to the
 * expected value or, through errors, lists the sorted paths that fail. The writes test checks that
 * absent options are left out. It then reads a written QualitometerPoint back through both of that
 * model's Reads.
 */
package json

import ades.domain.sies.{AltimetrySystem, Landmark}
import ades.domain.siq.QualitometerPoint
import alvoria.domain.AlvoriaParameter
import csv.model.CSVDataColumn
import csv.model.csv.CSVParameters
import csv.model.scada.ScadaParameters
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._
import solviVia.model.SandreCode
import synop.model.Measure

class FormatsTest {
  /**
   * Epoch 0, matching the 0 dates in the JSON below.
   */
  private val t0 = new DateTime(0)
  private def js(s: String) = Json.parse(s)
  /** The paths of the errors that this JSON gives, sorted. */
  private def errors(s: String, r: Reads[_]) = js(s).validate(r).fold(_.map(_._1.toString).sorted, _ => Nil)

  @Test def readsGiveTheValueOrTheMissingFields(): Unit = {
    assertEquals(AlvoriaParameter("S", Some(true), None, None), js("""{"station":"S","withRaw":true}""").as[AlvoriaParameter])
    // station is missing while withRaw and withMin have wrong types, hence three paths.
    assertEquals(Seq("/station", "/withMin", "/withRaw"), errors("""{"withRaw":"x","withMin":1}""", AlvoriaParameter.jsonReads))
    assertEquals(SandreCode("F", 1, "N", None, Some(t0)), js("""{"field":"F","code":1,"name":"N","creation":0}""").as[SandreCode])
    assertEquals(Seq("/code"), errors("""{"field":"F","name":"N"}""", SandreCode.sandreReads))
    assertEquals(AltimetrySystem(1, t0, None, 2.5), js("""{"idPiezo":1,"startDate":0,"endDate":null,"altitude":2.5}""").as[AltimetrySystem])
    assertEquals(Seq("/startDate"), errors("""{"idPiezo":1,"altitude":2.5}""", AltimetrySystem.altimetrySystemReads))
    assertEquals(Landmark(1, t0, Some(t0), 0.5), js("""{"idPiezo":1,"startDate":0,"endDate":0,"height":0.5}""").as[Landmark])
    assertEquals(Seq("/height"), errors("""{"idPiezo":1,"startDate":0}""", Landmark.landmarkReads))
    assertEquals(CSVParameters(None, None, "S", 3, Some(2), None, Seq(CSVDataColumn(1, 2)), None, Some(1)),
      js("""{"stationCode":"S","stationId":3,"factor":2,"data":[{"id":1,"column":2}],"hourColumn":1}""").as[CSVParameters])
    // A field missing inside an array element is reported with its index, as /data(0)/column.
    assertEquals(Seq("/data(0)/column", "/stationId"), errors("""{"stationCode":"S","data":[{"id":1}]}""", CSVParameters.jsonReads))
    assertEquals(ScadaParameters(Some("d"), None, "S", None, Some(1), Nil, Some(0), None),
      js("""{"directory":"d","stationCode":"S","offset":1,"data":[],"dateColumn":0}""").as[ScadaParameters])
    assertEquals(Seq("/data", "/stationCode"), errors("""{"directory":"d"}""", ScadaParameters.jsonReads))
    assertEquals(Seq("/column"), errors("""{"id":1,"column":"a"}""", CSVDataColumn.jsonReads))
    assertEquals(Measure(t0, t0, None, 0, "A", 0), js("""{"date":0,"hour":0,"continuity":0,"obtentionMode":"A","precision":0}""").as[Measure])
    // rain is given but obtentionMode is missing.
    assertEquals(Seq("/obtentionMode"), errors("""{"date":0,"hour":0,"rain":1,"continuity":0,"precision":0}""", Measure.PluviometerMeasureRead))
  }

  @Test def writesLeaveOutWhatIsAbsent(): Unit = {
    // None fields are left out, while Some(false) is written.
    assertEquals(js("""{"station":"S","withMax":false}"""), Json.toJson(AlvoriaParameter("S", None, Some(false), None)))
    val point = QualitometerPoint(1, 2, Some(0.5), None, Some(t0), None, Some("c"))
    val written = Json.toJson(point)
    // The None fields (second depth, end) are absent from the keys.
    assertEquals(Set("codequalitometre", "id", "startDepth", "start", "comment"), written.as[JsObject].keys)
    assertEquals(point, written.as(QualitometerPoint.reads))
    // the station service names the two ids otherwise
    assertEquals(Seq("/pointId", "/qualitometerId"), errors(written.toString, QualitometerPoint.readQualitometerPoint))
    // The implicit Reads takes the station service's names, qualitometerId and pointId.
    assertEquals(point, js("""{"qualitometerId":1,"pointId":2,"startDepth":0.5,"start":0,"comment":"c"}""").as[QualitometerPoint])
  }
}
