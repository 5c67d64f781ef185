/*
 * Runs SCADA piezometry jobs over CSV files written under the upload directory. Before any test,
 * reset drops the stations' tables, deletes the directory and clears the job logs of the id range.
 * The first test goes through the broker; the others call executeWrapper directly. They then check
 * the raw and data tables, the samples, the renamed file and the END_DATA and WARNING logs.
 */
package csv.controllers

import anorm._
import csv.controllers.CsvJob._
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting.INTEGRATION_SCADA_PIEZO
import org.junit.Assert._
import org.junit.{BeforeClass, Test}
import play.api.libs.json._
import support.TestApp._

object ScadaControllerTest {
  @BeforeClass def clean(): Unit = reset(904410021 to 904410039, Seq("/h4sc"),
    Seq("h4sc1", "h4sc2", "h4sc3").flatMap(c => Seq(s"pz_$c", s"pz_${c}_data", s"pz_${c}_brute", s"piezometre_prelevement_$c")): _*)
}

class ScadaControllerTest {
  /**
   * Each station reads the directory named after its code, with no data columns of its own.
   */
  private def station(code: String) = Json.obj("stationCode" -> code, "directory" -> ("/" + code), "data" -> JsArray())
  private def run(id: Long, filter: JsObject, params: JsObject*) =
    instanceOf[ScadaController].executeWrapper(INTEGRATION_SCADA_PIEZO, CsvJob(id, "/h4sc", filter, params: _*))

  @Test def scadaJobStoresEachSeriesMarksTheRuptureAndRenamesTheFile(): Unit = {
    // date;hour;flow;depth;temperature;conductivity;ph;sample, decimal commas
    write("/h4sc/h4sc1", "a.csv", "header", "01/02/2020;10:00:00;1,5;12,5;11;500;7;3", "01/02/2020;11:00:00;1,6;12,6;11,5;510;7,1;4",
      "01/02/2020;12:00:00;0;0;-1;-1;0;0", "01/02/2020;13:00:00;1,7;12,7;12;520;7,2;5")
    publish(INTEGRATION_SCADA_PIEZO, CsvJob(904410021, "/h4sc", Json.obj(), station("h4sc1")))
    assertTrue(awaitCompletion(904410021))
    assertEquals(Seq("01/02 10:00 12.5 0", "01/02 11:00 12.6 1", "01/02 13:00 12.7 0"), rows("pz_h4sc1_brute", "valeur, continuite"))
    val data = rows("pz_h4sc1_data", "type, valeur, continuite")
    // Three kept lines times four types; by the values, types 4 to 7 carry flow, temperature,
    // conductivity and ph.
    assertEquals(12, data.size)
    assertEquals(Seq("01/02 11:00 4 1.6 1", "01/02 11:00 5 11.5 1", "01/02 11:00 6 510 1", "01/02 11:00 7 7.1 1"), data.filter(_.endsWith(" 1")))
    assertEquals(3L, count(SQL"select count(*) from piezometre_prelevement_h4sc1"))
    assertEquals(Seq("a.csv.T.DONE"), names("/h4sc/h4sc1"))
    assertEquals(Seq("18.0 records, End integration of file: a.csv"), logs(904410021, "END_DATA"))
  }

  @Test def separatorColumnsBadLinesStoredRowsAndMissingFiles(): Unit = {
    // Date in column 1, hour in column 0; type 0 comes from column 7, type 2 from column 3.
    val params = station("h4sc3") ++ Json.obj("dateColumn" -> 1, "hourColumn" -> 0, "data" -> Seq(Json.obj("id" -> 0, "column" -> 7),
      Json.obj("id" -> 2, "column" -> 3)))
    val line = "10:00:00|01/02/2020|1|8|5|6|7|4"
    // Only the first line stores its value; the x and the short line are rejected.
    write("/h4sc/h4sc3", "a.csv", "header", line, "11:00:00|01/02/2020|1|x|5|6|7|4", "12:00:00|01/02/2020|1")
    run(904410023, Json.obj("separator" -> "\\|"), params)
    write("/h4sc/h4sc3", "b.csv", "header", line)
    // b.csv repeats a line already stored, so it adds 0 records.
    run(904410024, Json.obj("separator" -> "\\|"), params)
    run(904410025, Json.obj(), params ++ Json.obj("filter" -> "z*.csv"))
    assertEquals(Seq("01/02 10:00 4"), rows("pz_h4sc3_brute", "valeur"))
    assertEquals(Seq("6.0 records, End integration of file: a.csv"), logs(904410023, "END_DATA"))
    assertEquals(Seq("0.0 records, End integration of file: b.csv"), logs(904410024, "END_DATA"))
    assertEquals(Seq("Can't find files with filter: z*.csv"), logs(904410025, "WARNING"))
  }

  @Test def aCommaSeparatorAndAStationWithoutADirectory(): Unit = {
    write("/h4sc/h4sc2", "a.csv", "header", "01/02/2020,10:00:00,1,8,5,6,7,4")
    run(904410026, Json.obj("separator" -> ","), station("h4sc2"), station("h4sc9")) // the last station is read first
    assertEquals(Seq("01/02 10:00 8"), rows("pz_h4sc2_brute", "valeur"))
    assertEquals(Seq("Can't find files with filter: *.csv"), logs(904410026, "WARNING"))
  }
}
