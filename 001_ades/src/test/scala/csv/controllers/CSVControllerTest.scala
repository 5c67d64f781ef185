/*
 * Helpers shared by the CSV, SCADA and AquaBox tests, followed by the CSV job tests. CsvJob writes
 * files under the upload directory, builds job messages and resets directories, tables and job
 * logs between test classes. It also reads tables back as sortable strings. The CSV tests write
 * files, run a job through the broker or synchronously through executeWrapper, then compare rows,
 * file names and job-log states.
 */
package csv.controllers

import java.io.File
import java.nio.file.Files

import anorm._
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting._
import org.junit.Assert._
import org.junit.{BeforeClass, Test}
import play.api.libs.json._
import support.TestApp._

/** Files under the upload directory, job messages and table rows, for the CSV, SCADA and AquaBox tests. */
object CsvJob {
  /**
   * sys.env throws NoSuchElementException if UPLOAD_DIRECTORY is unset.
   */
  val up: String = sys.env("UPLOAD_DIRECTORY")
  def write(dir: String, name: String, lines: String*): Unit = {
    // getCanonicalFile resolves "..", so "/../upload-h4aq" lands beside the upload directory.
    val directory = new File(up + dir).getCanonicalFile
    directory.mkdirs()
    // Lines are joined by \n with no trailing newline; an empty string gives a blank line, and an
    // existing file is overwritten.
    Files.write(new File(directory, name).toPath, lines.mkString("\n").getBytes)
  }
  /**
   * The 13-digit stamp of a processed file is replaced, so m.csv.1580551200000.DONE reads as
   * m.csv.T.DONE.
   */
  def names(dir: String): Seq[String] = new File(up + dir).list.toSeq.map(_.replaceAll("\\.\\d{13}\\.DONE$", ".T.DONE"))
  /**
   * The filter and each parameter object travel as JSON strings, not as nested objects.
   */
  def apply(id: Long, path: String, filter: JsObject, params: JsObject*): JsObject = Json.obj("jobExecutionId" -> id,
    "path" -> path, "filters" -> Seq(filter.toString), "parameters" -> params.map(_.toString))
  def reset(ids: Range, dirs: Seq[String], tables: String*): Unit = {
    dirs.foreach(d => new scala.reflect.io.Directory(new File(up + d)).deleteRecursively())
    exec("drop table if exists " + tables.mkString(", "))
    // The range's first and last ids are the inclusive bounds of the job logs cleared.
    run(SQL"delete from job_logs where jobexecutionid between ${ids.head} and ${ids.last}")
  }
  /** "MM/DD HH24:MI" of heure, then the given columns, one string a row, in time order. */
  def rows(table: String, columns: String = "valeur, type"): Seq[String] =
    // After heure, rows sort by the whole text, so rows of one hour come in value order.
    strings(SQL(s"select concat_ws(' ', to_char(heure, 'MM/DD HH24:MI'), $columns) from $table order by heure, 1"))
  /**
   * The backquotes match the state exactly instead of binding a new name.
   */
  def logs(id: Long, state: String): Seq[String] = jobLogs(id).collect { case (`state`, value, _) => value }
}

object CSVControllerTest {
  @BeforeClass def clean(): Unit = CsvJob.reset(904410001 to 904410019, Seq("/h4csv"), "pz_h4csv1_data", "pz_h4csv2_data",
    "pz_h4csv4_data", "pluvio_904410002_data", "hydro_904410003_data")
}

class CSVControllerTest {
  import CsvJob._
  /**
   * Shadows TestApp.run inside this class and runs the job synchronously, with no wait for a
   * completion.
   */
  private def run(id: Long, filter: JsObject, params: JsObject*): Unit =
    instanceOf[CSVController].executeWrapper(INTEGRATION_CSV_ALL, CsvJob(id, "/h4csv", filter, params: _*))
  private def station(code: String, id: Int, dir: String) = Json.obj("stationCode" -> code, "stationId" -> id,
    "directory" -> dir, "dateColumn" -> 0, "data" -> Seq(Json.obj("id" -> 1, "column" -> 1)))

  @Test def csvJobStoresScaledRowsRenamesAndLogsTheFile(): Unit = {
    write("/h4csv/p1", "m.csv", "date,hour,value", "01/02/2020,10:00:00,2.5")
    // factor 10 and offset 1 turn 2.5 into 26 (2.5 × 10 + 1), stored with type 1 from column 2.
    publish(INTEGRATION_CSV_ALL, CsvJob(904410001, "/h4csv", Json.obj("dataCategory" -> "piezometry", "commaSeparator" -> true,
      "renameProcessedFiles" -> true), station("h4csv1", 1, "/p1") ++ Json.obj("factor" -> 10, "offset" -> 1, "hourColumn" -> 1,
      "data" -> Seq(Json.obj("id" -> 1, "column" -> 2)))))
    assertTrue(awaitCompletion(904410001))
    assertEquals(Seq("01/02 10:00 26 1"), rows("pz_h4csv1_data"))
    assertEquals(Seq("m.csv.T.DONE"), names("/h4csv/p1"))
    assertTrue(jobLogs(904410001).contains(("FILE_PROCESSED", "m.csv", "piezometry/h4csv1")))
  }

  @Test def pluviometryAndHydrometryUseTheStationIdAndAnUnknownCategoryImportsNothing(): Unit = {
    Seq("pluviometry" -> 904410002, "hydrometry" -> 904410003, "other" -> 904410004).foreach { case (category, id) =>
      write("/h4csv/" + category, "a.csv", "01/02/2020;7")
      // With no header the single line is data; the stationId, not the code, names the pluvio and
      // hydro tables.
      run(id, Json.obj("dataCategory" -> category, "hasHeader" -> false, "semicolonSeparator" -> true), station("h4csv3", id, "/" + category))
    }
    assertEquals(Seq("01/02 00:00 7 1"), rows("pluvio_904410002_data"))
    assertEquals(Seq("01/02 00:00 7 1"), rows("hydro_904410003_data"))
    assertEquals(Seq("Can't determinate data category"), logs(904410004, "ERROR"))
    assertEquals(Seq("0 records, End integration of file: a.csv"), logs(904410004, "END_DATA"))
  }

  @Test def storedRowsAndFilesInTheJobLogAreNotImportedAgain(): Unit = {
    val filter = Json.obj("dataCategory" -> "piezometry", "commaSeparator" -> true)
    val skipLogged = filter + ("dontProcessFilesInLogs" -> JsBoolean(true))
    write("/h4csv/again", "f.csv", "date,value", "01/02/2020,1", "01/03/2020,2")
    run(904410005, filter, station("h4csv2", 2, "/again"))
    // The second run over f.csv stores nothing new and logs 0 records.
    run(904410006, filter, station("h4csv2", 2, "/again"))
    write("/h4csv/again", "g.csv", "date,value", "01/04/2020,3")
    // f.csv is already in the job logs and is skipped; only g.csv is read, then nothing is left
    // for 904410008.
    run(904410007, skipLogged, station("h4csv2", 2, "/again"))
    run(904410008, skipLogged, station("h4csv2", 2, "/again"))
    assertEquals(Seq("01/02 00:00 1 1", "01/03 00:00 2 1", "01/04 00:00 3 1"), rows("pz_h4csv2_data"))
    assertEquals(Seq("0 records, End integration of file: f.csv"), logs(904410006, "END_DATA"))
    assertEquals(Seq("1 records, End integration of file: g.csv"), logs(904410007, "END_DATA"))
    assertEquals(Seq("No files to process (due to filter or files found on job logs)"), logs(904410008, "WARNING"))
  }

  @Test def headersSeparatorsDateFormatFilterAndLinesWithABadValueOrDate(): Unit = {
    // Two header lines are skipped; the bad value drops its whole line (not even 6 is kept), and
    // the xx date and blank line are dropped. y1.txt fails the x*.txt filter and x1.csv the
    // extension.
    write("/h4csv/rules", "x1.txt", "h", "h", "02/01/2020 10:30\t1\t5", "02/01/2020 11:30\tbad\t6", "02/01/2020 xx\t2\t2", "",
      "02/01/2020 12:30\t3\t7")
    write("/h4csv/rules", "y1.txt", "02/01/2020 09:00\t9\t9")
    write("/h4csv/rules", "x1.csv", "02/01/2020 09:00\t9\t9")
    run(904410009, Json.obj("dataCategory" -> "piezometry", "tabulationSeparator" -> true, "nbHeaders" -> 2, "hourWithDate" -> true,
      "dateFormat" -> "dd/MM/yyyy HH:mm"), station("h4csv4", 4, "/rules") ++ Json.obj("filter" -> "x*.txt",
      "data" -> Seq(Json.obj("id" -> 1, "column" -> 1), Json.obj("id" -> 2, "column" -> 2))))
    assertEquals(Seq("01/02 10:30 1 1", "01/02 10:30 5 2", "01/02 12:30 3 1", "01/02 12:30 7 2"), rows("pz_h4csv4_data"))
  }
}
