/*
 * Consumes SCADA piezometer integration messages from the queue. `execute` dispatches on the
 * routing key, and `executeScadaIntegration` decodes the job, lists matching CSV files per
 * station, parses each row into a measure, inserts the measures through the DAO and renames each
 * processed file. `getFilters` and `getParameters` decode the JSON strings embedded in the job,
 * falling back to defaults or dropping bad entries. Progress and bad rows go to the job log, keyed
 * by job execution id and station code.
 */
package csv.controllers

import java.io.File
import javax.inject.Inject

import api.Model
import fr.belrabex.daeau.job.model.JobState
import csv.dao.scada.ScadaDao
import csv.model.scada.{ScadaMeasure, ScadaParameters}
import csv.model.{CSVDataColumn, CSVFilter}
import fr.belrabex.daeau.job.model.JobParameters
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.json.{JsError, JsValue, Json}

import scala.util.{Failure, Success, Try}

class ScadaController @Inject() (logUtil : LogUtil, scadaDao: ScadaDao, jobLogUtil: JobLogUtil) extends Model {

  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case IntegrationEngineRouting.INTEGRATION_SCADA_PIEZO => executeScadaIntegration(message)
      // Any other routing key is only logged; the message is dropped.
      case _: String => logUtil.info("Bad routing key => " + routingKey)
    }
  }

  override def getRoutingKey(): String = IntegrationEngineRouting.INTEGRATION_SCADA_TOPIC

  def executeScadaIntegration(message: JsValue): Unit = {
    message.validate[JobParameters].fold(
      valid = { jobParameters: JobParameters =>
        val jobExecutionId = jobParameters.jobExecutionId
        // The base directory is concatenated with the job path with no separator added, so the
        // path must carry its own leading separator.
        val baseDir = sys.env.get("UPLOAD_DIRECTORY").getOrElse("")
        val directory = baseDir + jobParameters.path.get
        val filters = getFilters(jobParameters)
        val parameters = getParameters(jobParameters)
        val dtf = DateTimeFormat.forPattern(filters.dateFormat.getOrElse("MM/dd/YYYY"))
        // `htf` appends a time part to the date pattern, so with the default pattern it parses
        // text such as "03/15/2020:14:30:00".
        val htf = DateTimeFormat.forPattern(filters.dateFormat.getOrElse("MM/dd/YYYY") + ":HH:mm:ss")

        // for each stationParameters integrate data for the station
        parameters.foreach({ stationParameters =>
          val stationCode = stationParameters.stationCode
          val subDir = stationParameters.directory.getOrElse("")
          // Get the data types dictionary : datatypes as key and position in csv as value
          val dataTypesDict = Map[String, Int](
            "date" -> stationParameters.dateColumn.getOrElse(0),
            "hour" -> stationParameters.hourColumn.getOrElse(1),
            "depth" -> stationParameters.data.find(_.id == 0).getOrElse(CSVDataColumn(0, 3)).column,
            "temperature" -> stationParameters.data.find(_.id == 5).getOrElse(CSVDataColumn(5, 4)).column,
            "conductivity" -> stationParameters.data.find(_.id == 6).getOrElse(CSVDataColumn(6, 5)).column,
            "ph" -> stationParameters.data.find(_.id == 7).getOrElse(CSVDataColumn(7, 6)).column,
            "flow" -> stationParameters.data.find(_.id == 4).getOrElse(CSVDataColumn(4, 2)).column,
            "sample" -> stationParameters.data.find(_.id == 2).getOrElse(CSVDataColumn(2, 7)).column
          )

          val filter = stationParameters.filter.getOrElse("*.csv")
          // Only the text around the first '*' is used. "*.csv" gives starts "" and ends ".csv";
          // "data_*" gives starts "data_" and ends "", since Java drops trailing empty split
          // parts.
          val splitted = filter.split("\\*")
          val starts = if (splitted.length >= 1) splitted.head else filter
          val ends = if (splitted.length > 1) splitted(1) else ""
          // `listFiles` returns null for a missing directory; this becomes an empty array, so the
          // warning branch below runs.
          val directoryFiles = Option(new File(directory + subDir).listFiles).getOrElse(Array.empty[File])
          val files = directoryFiles.filter({ f =>
            f.getName.startsWith(starts) && f.getName.endsWith(ends)
          })

          if (files.length > 0) {
            // For each files for stationParameters
            files.foreach({ f =>
              val bufferedSource = scala.io.Source.fromFile(f.getAbsolutePath)
              jobLogUtil.log(jobExecutionId, JobState.START_DATA, "Begin integration of file: " + f.getName, stationCode)
              // Parse file's rows and filter option hasHeaders and separator
              val data = try bufferedSource.getLines.drop(if (filters.hasHeader.getOrElse(true)) 1 else 0).foldLeft(Seq[ScadaMeasure]())({ (acc, line) =>
                // Commas become dots after splitting, so decimal commas parse, e.g. "12,5" becomes
                // "12.5"; the default separator is ';'.
                val cols = line.split(filters.separator.getOrElse(";")).map(_.trim().replaceAll(",", "."))

                // Turn row to Measure
                Try(ScadaMeasure.toScadaMeasure(cols, dataTypesDict, dtf, htf)) match {
                  case Success(res) => res +: acc
                  case Failure(e) =>
                    jobLogUtil.log(jobExecutionId, JobState.WARNING, "Fail to read csv line: " + line, stationCode)
                    acc
                }
              }) finally bufferedSource.close()

              // Insert Measures for current file
              val result = scadaDao.insert(stationCode, data.reverse)
              val now = new DateTime().getMillis()
              // Rename file to finished FILE_NAME.0000000.DONE
              f.renameTo(new File(f.getAbsolutePath + "." + now.toString + ".DONE"))
              jobLogUtil.log(jobExecutionId, JobState.END_DATA, result + " records, End integration of file: " + f.getName, stationCode)
            })
          }else{
            logUtil.error("SCADA integration: can't find files with filter: "+filter)
            jobLogUtil.log(jobExecutionId, JobState.WARNING, "Can't find files with filter: "+filter, stationCode)
          }
        })
      },
      invalid = { error =>
        print(error)
        logUtil.error("Error validate Json to execute SCADA integration :\n" + JsError.toJson(error).toString())
      }
    )
  }

  def getFilters(jobParameters: JobParameters): CSVFilter = {
    // Only the first filter string is decoded. A missing, empty or invalid list yields a default
    // `CSVFilter`.
    if (jobParameters.filters.isEmpty || jobParameters.filters.get.length == 0) {
      logUtil.error("Error validate Json to execute SCADA integration : filters")
      CSVFilter()
    } else {
      Json.parse(jobParameters.filters.get.head).validate[CSVFilter].fold(
        valid = { value => value },
        invalid = { error =>
          logUtil.error("Error validate Json to execute SCADA integration : filters")
          CSVFilter()
        }
      )
    }
  }

  def getParameters(jobParameters: JobParameters): Seq[ScadaParameters] = {
    if (jobParameters.parameters.isEmpty || jobParameters.parameters.get.length == 0) {
      logUtil.error("Error validate Json to execute SCADA integration : parameters")
      Seq.empty
    } else {
      // Invalid entries are logged and dropped. Prepending reverses the input order, so stations
      // are processed last-first.
      jobParameters.parameters.get.foldLeft(Seq.empty[ScadaParameters])({ (acc, p) =>
        Json.parse(p).validate[ScadaParameters].fold(
          valid = { value => value +: acc },
          invalid = { error =>
            logUtil.error("Error validate Json to execute SCADA integration : " + error)
            acc
          }
        )
      })
    }
  }
}
