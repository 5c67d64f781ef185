/*
 * Runs AquaBox piezometry jobs over CSV files written under the upload directory. Before any test,
 * reset drops the stations' tables, deletes both directories and clears the job logs of the id
 * range. The first test goes through the broker and waits for the completion. The second calls
 * executeWrapper directly and returns only when the job is done. Both then check stored rows,
 * renamed files and the warnings or errors logged per station.
 */
package csv.controllers

import csv.controllers.CsvJob._
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting.INTEGRATION_AQUABOX_PIEZO
import org.junit.Assert._
import org.junit.{BeforeClass, Test}
import play.api.libs.json._
import support.TestApp._

object AquaBoxControllerTest {
  /**
   * Each station code yields its four tables, all dropped, so every run starts from freshly
   * created ones.
   */
  @BeforeClass def clean(): Unit = reset(904410041 to 904410059, Seq("/h4aq", "/../upload-h4aq"),
    Seq("h4aq1", "h4aq2", "h4aq4", "h4aq5").flatMap(c => Seq(s"pz_$c", s"pz_${c}_data", s"pz_${c}_brute", s"piezometre_prelevement_$c")): _*)
}

class AquaBoxControllerTest {
  /**
   * A station with one data column: values of CSV column 1 stored under type dataType.
   */
  private def station(code: String, dir: String, dataType: Int) = Json.obj("stationCode" -> code, "directory" -> dir,
    "data" -> Seq(Json.obj("id" -> dataType, "column" -> 1)))
  private val separator = Json.obj("separator" -> ";")

  @Test def aquaBoxJobStoresTheScaledColumnAndRenamesTheFile(): Unit = {
    write("/h4aq/a1", "d.CSV", "header", "header", "2020/02/01 10:00:00;250", "2020/02/01 11:00:00;260")
    publish(INTEGRATION_AQUABOX_PIEZO, CsvJob(904410041, "/h4aq", separator,
      station("h4aq1", "/a1", 3) ++ Json.obj("factor" -> 2, "offset" -> 1)))
    assertTrue(awaitCompletion(904410041))
    assertEquals(Seq("02/01 10:00 501", "02/01 11:00 521"), rows("pz_h4aq1_brute", "valeur"))
    assertEquals(Seq("d.CSV.T.DONE"), names("/h4aq/a1"))
    assertTrue(logs(904410041, "INFO").contains("Insert 2.0 lines of data"))
  }

  @Test def outsideDirectoriesStationsWithoutColumnsAndBadLinesAreSkipped(): Unit = {
    // A sibling of the upload directory whose name starts with the upload directory's name
    write("/../upload-h4aq", "o.CSV", "header", "header", "2020/02/01 10:00:00;1")
    // abc fails to read, bad fails as a date, so only 12:00;4 reaches h4aq4's table, with type 5.
    write("/h4aq/a4", "e.CSV", "header", "header", "2020/02/01 10:00:00;abc", "bad;1", "2020/02/01 12:00:00;4")
    // Date in column 1, value in column 0; the empty line is logged as an empty date that can't be
    // parsed.
    write("/h4aq/a5", "f.CSV", "header", "header", "5;2020/02/01 10:00:00", "", "6;2020/02/01 11:00:00")
    instanceOf[AquaBoxController].executeWrapper(INTEGRATION_AQUABOX_PIEZO, CsvJob(904410042, "/h4aq", separator,
      station("h4aq2", "/../../upload-h4aq", 3), station("h4aq3", "/a4", 3) ++ Json.obj("data" -> JsArray()), station("h4aq4", "/a4", 5),
      Json.obj("stationCode" -> "h4aq5", "directory" -> "/a5", "dateColumn" -> 1, "data" -> Seq(Json.obj("id" -> 3, "column" -> 0)))))
    // The directory given as /../../upload-h4aq is logged as not found, and its file keeps its
    // name.
    assertEquals(Seq("o.CSV"), names("/../upload-h4aq"))
    assertEquals(Seq("02/01 12:00 4 5"), rows("pz_h4aq4_data"))
    assertEquals(Seq("02/01 10:00 5", "02/01 11:00 6"), rows("pz_h4aq5_brute", "valeur"))
    val problems = jobLogs(904410042).filter(l => l._1 == "WARNING" || l._1 == "ERROR").map(l => (l._2, l._3)).toSet
    assertEquals(Set("Can't find files with filter: *.CSV, in /../../upload-h4aq directory" -> "h4aq2",
      "No columns defined to match data" -> "h4aq3", "Fail to read csv line: 2020/02/01 10:00:00;abc" -> "h4aq4",
      "Date bad cannot be parsed in YYYY/MM/dd HH:mm:ss" -> "h4aq4", "Date  cannot be parsed in YYYY/MM/dd HH:mm:ss" -> "h4aq5"), problems)
  }
}
