/*
 * Loads CSV measurement files from the upload directory into the data store when a job message
 * arrives. execute passes the one handled routing key to executeCSVIntegration, which reads the
 * job parameters and filters, then for each station builds a date format and a file name pattern.
 * It lists matching files through listFilesWithin and cuts each line into columns with
 * separateLine. The values go to the importer for the data category, and the job log records the
 * start, the end and the processed file names, which later runs can use to skip files.
 */
package csv.controllers

import java.io.File
import javax.inject.Inject

import api.Model
import fr.belrabex.daeau.job.model.JobState
import csv.model.CSVFilter
import csv.model.csv.CSVParameters
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.{JobLogUtil, JobUtil}
import quavoTro.itf.QuavoTroDao
import quavoTro.model.GenericData
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.json._

import scala.io.{BufferedSource, Source}
import scala.util.{Success, Try}

class CSVController @Inject() (logUtil : LogUtil, quavoTroDao : QuavoTroDao, jobLogUtil : JobLogUtil) extends Model {

  /**
   * Any other routing key is only logged at info level and the message is dropped.
   */
  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case IntegrationEngineRouting.INTEGRATION_CSV_ALL => executeCSVIntegration(message)
      case _: String => logUtil.info("Bad routing key => " + routingKey)
    }
  }
  override def getRoutingKey(): String = IntegrationEngineRouting.INTEGRATION_CSV_TOPIC

  /**
   * If the message does not validate as JobParameters, the errors are printed and logged and no
   * station is handled; otherwise each station entry runs in turn against the same filters.
   */
  def executeCSVIntegration(message: JsValue) {
    message.validate[fr.belrabex.daeau.job.model.JobParameters].fold(
      errors => {
        print(errors)
        logUtil.error("Error validate Json to execute CSV integration :\n" + JsError.toJson(errors).toString())
      },
      jobParameters => {
        val jobExecutionId = jobParameters.jobExecutionId
        // The environment value is both the prefix of the search path and the boundary
        // listFilesWithin checks it against; the job path and station directory are appended as
        // plain strings with no separator added.
        val uploadDirectory = sys.env.getOrElse("UPLOAD_DIRECTORY","")
        val directory = {
          uploadDirectory + jobParameters.path.getOrElse("")
        }
        val filters: CSVFilter = JobUtil.getFilters(jobParameters, jobExecutionId, jobLogUtil, new CSVFilter)
        val parameters: Seq[CSVParameters] = JobUtil.getParameters(jobParameters, jobExecutionId, jobLogUtil)
        parameters.foreach(stationParameters => {
          val stationCode = stationParameters.stationCode
          // The pattern must match the parsed text: with an hour column the date and hour cells
          // are joined by a colon, so 03/15/2020 and 14:30:00 become 03/15/2020:14:30:00 for
          // MM/dd/YYYY:HH:mm:ss.
          val dtf = {
            if (filters.hourWithDate.getOrElse(false)) {
              DateTimeFormat.forPattern(filters.dateFormat.getOrElse("MM/dd/YYYY"))
            } else if (stationParameters.hourColumn.isDefined) {
              DateTimeFormat.forPattern(filters.dateFormat.getOrElse("MM/dd/YYYY") + ":HH:mm:ss")
            } else {
              DateTimeFormat.forPattern(filters.dateFormat.getOrElse("MM/dd/YYYY"))
            }
          }
          // Only the text before the first star and the text between the first and second star are
          // used; the default *.csv gives an empty prefix and the suffix .csv.
          val filter = stationParameters.filter.getOrElse("*.csv")
          val splitted = filter.split("\\*")
          val starts = {
            if (splitted.nonEmpty) {
              splitted.head
            } else {
              filter
            }
          }
          val ends: String = {
            if (splitted.length > 1) {
              splitted(1)
            } else {
              ""
            }
          }

          // listFiles gives null when the directory does not exist
          val directoryFiles: Array[File] = listFilesWithin(uploadDirectory, directory + stationParameters.directory.getOrElse(""))
          val files = directoryFiles.filter(f => f.getName.startsWith(starts) && f.getName.endsWith(ends))
          val filesToProcess = {
            // With no data category, exists is false and nothing is skipped.
            if (filters.dontProcessFilesInLogs.getOrElse(false))
              files.filter(f =>
                !filters.dataCategory.exists(jobLogUtil.stationHasBeenProcessed(stationCode, _, f.getName))
              )
          else
              files
          }

          if (filesToProcess.length > 0) {
            filesToProcess.foreach(f => {
              val bufferedSource: BufferedSource = Source.fromFile(f.getAbsolutePath)
              jobLogUtil.log(jobExecutionId, JobState.START_DATA, "Begin integration of file: " + f.getName, stationCode)

              // The source is closed in the finally block even if reading fails. The first
              // nbHeaders lines (default 1) are skipped unless hasHeader is false. Each kept line
              // is prepended, so after flatten lines L1 and L2 give L2's values before L1's.
              val data = try bufferedSource.getLines().drop(if (filters.hasHeader.getOrElse(true)) filters.nbHeaders.getOrElse(1) else 0).foldLeft(Seq[Seq[GenericData]]())(
                (acc,line) => {
                  val csvLine = separateLine(line, filters)

                  val date = Try {
                    if (filters.hourWithDate.getOrElse(false)) {
                      dtf.parseDateTime(csvLine(stationParameters.dateColumn.get))
                    } else if (stationParameters.hourColumn.isDefined) {
                      dtf.parseDateTime(csvLine(stationParameters.dateColumn.get) + ":" + csvLine(stationParameters.hourColumn.get))
                    } else {
                      dtf.parseDateTime(csvLine(stationParameters.dateColumn.get))
                    }
                  }

                  // A bad date, or one non-numeric or missing data column, drops every value of
                  // that line, not just that one. A raw "2.5" with factor 10 and offset 1 stores 26.0.
                  Try (
                    stationParameters.data.map(
                      d => GenericData(
                        date.get,
                        date.get,
                        Some(csvLine(d.column).toDouble * stationParameters.factor.getOrElse(1.0) + stationParameters.offset.getOrElse(0.0)),
                        d.id
                      )
                    )
                  ) match {
                    case Success(res)  =>
                      res +: acc
                    case _ =>
                      acc
                  }
                }).flatten finally bufferedSource.close()

              // The importer's return value is the record count logged below; an unknown or
              // missing category counts 0, yet the file is still renamed and logged as ended.
              val result = filters.dataCategory match {
                case Some("pluviometry") =>
                  quavoTroDao.importPluviometryGeneric(stationParameters.stationId.toString, stationCode, data)
                case Some("piezometry") =>
                  quavoTroDao.importPiezometryGeneric(stationParameters.stationId.toString, stationCode, data)
                case Some("hydrometry") =>
                  quavoTroDao.importHydrometryGeneric(stationParameters.stationId.toString, stationCode, data)
                case _ =>
                  jobLogUtil.log(jobExecutionId, JobState.ERROR, "Can't determinate data category", stationCode)
                  0
              }
              if (filters.renameProcessedFiles.getOrElse(false)) {
                // With the default filter, a name ending in a timestamp and .DONE no longer ends
                // in .csv and is not picked up again.
                val now = new DateTime().getMillis
                f.renameTo(new File(f.getAbsolutePath + "." + now + ".DONE"))
              }

              jobLogUtil.log(jobExecutionId, JobState.END_DATA, result + " records, End integration of file: " + f.getName, stationCode)
              if (filters.dataCategory.isDefined) {
                jobLogUtil.log(jobExecutionId, JobState.FILE_PROCESSED, f.getName, filters.dataCategory.get + "/" + stationCode)
              }
            }
            )
          } else {
            logUtil.error("No files to process (due to filter or files found on job logs)")
            jobLogUtil.log(jobExecutionId, JobState.WARNING, "No files to process (due to filter or files found on job logs)", stationCode)
          }
        }
        )
      })
  }

  /**
   * Canonical paths keep .. segments or symbolic links from leading outside the base; a target
   * outside it, or one that cannot be listed, gives an empty array and so the no-files warning.
   */
  private def listFilesWithin(baseDirectory: String, directory: String): Array[File] = {
    val base = new File(baseDirectory).getCanonicalFile.toPath
    val target = new File(directory).getCanonicalFile
    if (target.toPath.startsWith(base)) {
      Option(target.listFiles).getOrElse(Array.empty[File])
    } else {
      Array.empty[File]
    }
  }

  /**
   * Separators apply in the order comma, semicolon, tab, space, each splitting every piece of the
   * last step; with none enabled the line is one column. With comma and semicolon on, "a, b;c"
   * gives a, b and c. Trailing empty pieces are dropped, so a line ending in separators has fewer
   * columns.
   */
  def separateLine(line: String, filters: CSVFilter): Array[String] = {
    val commaSplit = {
      if (filters.commaSeparator.getOrElse(false))
        line.split(",")
      else
        Array(line)
    }
    val semicolonSplit = {
      if (filters.semicolonSeparator.getOrElse(false))
        commaSplit.flatMap(l => l.split(";"))
      else
        commaSplit
    }
    val tabulationSplit = {
      if (filters.tabulationSeparator.getOrElse(false))
        semicolonSplit.flatMap(l => l.split("\t"))
      else
        semicolonSplit
    }
    val spaceSplit = {
      if (filters.spaceSeparator.getOrElse(false))
        tabulationSplit.flatMap(l => l.split(" "))
      else
        tabulationSplit
    }
    spaceSplit.map(l => l.trim)
  }
}
