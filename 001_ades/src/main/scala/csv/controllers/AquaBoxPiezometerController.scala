/*
 * Imports Aquabox CSV files into the SCADA store, driven by a job message that is read from a
 * message queue. The job JSON is decoded into CSV format options (getFilter) and a list of
 * per-station settings (getParameters). For each station, execute lists the matching files inside
 * the upload root and parses each file's lines into measures. It then inserts those measures
 * through ScadaDao and renames the file with a .DONE suffix. Progress and problems go both to the
 * service log and to the per-execution job log, keyed by jobExecutionId.
 */
package csv.controllers

import javax.inject.{Inject, Singleton}

import fr.belrabex.daeau.job.model.JobState
import csv.dao.scada.ScadaDao
import csv.model.{CSVDataColumn, CSVFilter}
import csv.model.scada.{ScadaMeasure, ScadaParameters}
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.daeau.job.model.JobParameters
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import play.api.libs.json._
import play.libs.F

import scala.io.Source
import scala.util.{Failure, Success, Try}

@Singleton
class AquaBoxPiezometerController @Inject()(implicit scadaDao: ScadaDao, scadaController: ScadaController,
                                            logUtil: LogUtil, jobLogUtil: JobLogUtil) extends Producer {

  /**
   * Nothing is returned; every outcome, including a message that fails to validate, shows up only
   * in the log entries.
   */
  def execute(message: JsValue): Unit = {
    // Retrieve information from message
    message.validate[JobParameters] fold (
      error => logUtil.error(s"Error validate Json to execute AquaBox integration :\n${JsError.toJson(error).toString}"),
      jobParameters => {
        val jobExecutionId = jobParameters.jobExecutionId
        val uploadDirectory = sys.env.getOrElse("UPLOAD_DIRECTORY", "")
        // The job path is appended to the UPLOAD_DIRECTORY environment value by plain string
        // concatenation, so any separator must already be part of one of the two parts.
        val directory = uploadDirectory + jobParameters.path.getOrElse("")
        // Obtain the filter
        val filter: CSVFilter = getFilter(jobParameters.filters, jobExecutionId)
        // Obtain the parameters
        val parameters: Seq[ScadaParameters] = getParameters(jobParameters.parameters, jobExecutionId)
        // Retrieve information from filter
        val separator = filter.separator.getOrElse("")
        val hasHeader = filter.hasHeader.getOrElse(true)
        val dateFilter = filter.dateFormat.getOrElse("YYYY/MM/dd HH:mm:ss")
        val dtf = DateTimeFormat.forPattern(dateFilter)
        parameters.foreach((param: ScadaParameters) => {
          val stationCode = param.stationCode
          logUtil.info(s"Get data about station : $stationCode")
          jobLogUtil.log(jobExecutionId, JobState.INFO, s"Get data about station $stationCode", stationCode)
          // Retrieve information from parameter
          val paramDir = param.directory.getOrElse("")
          val dir = directory + paramDir
          val dateCol = param.dateColumn.getOrElse(0)
          // When no hour column is given, the hour is read from the date column and parsed with
          // the same pattern.
          val hourCol = param.hourColumn.getOrElse(dateCol)
          param.data.size match {
            case 0 =>
              logUtil.error("No filters passed to Aquabox Integration job")
              jobLogUtil.log(jobExecutionId, JobState.ERROR, "No columns defined to match data", stationCode)
            case _ =>
              // Only the first data column is imported; any further entries in param.data are
              // ignored.
              val dataCol: CSVDataColumn = param.data.head
              val factor = param.factor.getOrElse(1.0)
              val offset = param.offset.getOrElse(0.0)
              val fileFilter = param.filter.getOrElse("*.CSV") // ...../filville*.csv => startWith(filville) && endsWith(.csv)
              // The file filter is split on '*' into a prefix and a suffix. For "*.CSV" this gives
              // "" and ".CSV", and for "filville*.csv" it gives "filville" and ".csv". A filter
              // with no '*' becomes a prefix with an empty suffix, and only the first two pieces
              // are ever used.
              val starts = fileFilter.split("\\*").toSeq match {
                case filters if filters.nonEmpty => filters.head
                case _ => fileFilter
              }
              val ends = fileFilter.split("\\*").toSeq match {
                case filters if filters.length > 1 => filters(1)
                case _ => ""
              }
              // The canonical-path check keeps a parameter directory containing ".." or a symlink
              // from reaching files outside the upload root. listFiles returns null for a missing
              // directory, which is replaced with an empty array.
              val files = if (isInBaseDirectory(uploadDirectory, dir)) {
                Option(new java.io.File(dir).listFiles).getOrElse(Array[java.io.File]()).filter((f: java.io.File) =>
                  f.getName().startsWith(starts) && f.getName().endsWith(ends))
              } else {
                logUtil.error(s"Directory $dir is outside of upload directory during job execution : $jobExecutionId")
                Array[java.io.File]()
              }
              files.length match {
                case 0 =>
                  logUtil.error(s"No files found for filter $fileFilter in path $dir during job execution : $jobExecutionId")
                  jobLogUtil.log(jobExecutionId, JobState.WARNING, s"Can't find files with filter: $fileFilter, in $paramDir directory", stationCode)
                case _ =>
                  files.foreach((file: java.io.File) => {
                    val bufferedSource = Source.fromFile(file.getAbsolutePath)
                    logUtil.info(s"Begin integration of file : ${file.getName}")
                    jobLogUtil.log(jobExecutionId, JobState.START_DATA, s"Begin integration of file: ${file.getName}", stationCode)
                    // With a header, two lines are skipped rather than one. Measures are
                    // prepended, so the sequence handed to insert is in reverse file order.
                    val data = try bufferedSource.getLines().drop(if (hasHeader) 2 else 0)
                      .foldLeft(Seq[ScadaMeasure]())((a: Seq[ScadaMeasure], line: String) => {
                        // String.split takes a regular expression, so a separator such as "|" or
                        // "." must be escaped in the filter JSON.
                        val cols = line.split(separator).map(_.trim)
                        // An index past the end of the row throws inside the Try and becomes None,
                        // so short lines take the date-error branch instead of failing the whole
                        // file.
                        val date: Option[DateTime] = Try(dtf.parseDateTime(cols(dateCol))).toOption
                        val hour: Option[DateTime] = Try(dtf.parseDateTime(cols(hourCol))).toOption
                        (date, hour) match {
                          case (Some(measureDate), Some(measureHour)) =>
                            val dataColumn = F.Tuple(dataCol.id, dataCol.column)
                            // A row whose value column can't be converted is logged as a warning
                            // and skipped; the rows already gathered are kept.
                            Try(ScadaMeasure.toAquaboxMeasure(measureDate, measureHour, cols, dataColumn, factor, offset)) match {
                              case Success(res) => res +: a
                              case Failure(_) =>
                                logUtil.error(s"Aquabox integration: fail to read csv line: $line for job execution : $jobExecutionId")
                                jobLogUtil.log(jobExecutionId, JobState.WARNING, s"Fail to read csv line: $line", stationCode)
                                a
                            }
                          case _ =>
                            logUtil.error(s"Aquabox integration: fail to read parse date: ${cols.lift(dateCol).getOrElse("")} in $dateFilter for job execution : $jobExecutionId")
                            jobLogUtil.log(jobExecutionId, JobState.WARNING, s"Date ${cols.lift(dateCol).getOrElse("")} cannot be parsed in $dateFilter", stationCode)
                            a
                        }
                      }) finally bufferedSource.close
                    val result = scadaDao.insert(stationCode, data)
                    logUtil.info(s"Insert $result lines of data on station $stationCode")
                    jobLogUtil.log(jobExecutionId, JobState.INFO, s"Insert $result lines of data", stationCode)
                    val now = new DateTime().getMillis
                    // The timestamp in milliseconds makes the new name unique per run. The changed
                    // suffix also means the file no longer ends with the filter's suffix, so the
                    // next run won't pick it up again.
                    val processedFile = s"${file.getAbsolutePath}.${now.toString}.DONE"
                    // renameTo can fail by returning false or by throwing; both cases leave the
                    // file in place and are only logged at info level.
                    val isRenamed = Try(file.renameTo(new java.io.File(processedFile))) match {
                      case Success(value) => value
                      case Failure(err) =>
                        logUtil.info(s"Error renaming the file $file on $processedFile in $dir : ${err.getMessage}")
                        false
                    }
                    if (isRenamed) {
                      logUtil.info(s"File $file renamed on $processedFile")
                      jobLogUtil.log(jobExecutionId, JobState.INFO, s"File $file renamed on $processedFile", stationCode)
                    } else {
                      logUtil.info(s"Impossible to rename the file $file on $processedFile")
                      jobLogUtil.log(jobExecutionId, JobState.INFO, s"Impossible to rename the file $file on $processedFile", stationCode)
                    }
                  })
              }
          }
        })
        logUtil.info(s"End of Aquabox integration for execution : $jobExecutionId")
      })
  }

  /**
   * Both paths are made canonical before the prefix test, so the comparison works on resolved
   * paths rather than on raw strings. Any I/O or security exception counts as outside the base.
   */
  private def isInBaseDirectory(baseDir: String, dir: String): Boolean = {
    Try {
      val base = new java.io.File(baseDir).getCanonicalFile.toPath
      new java.io.File(dir).getCanonicalFile.toPath.startsWith(base)
    }.getOrElse(false)
  }

  /**
   * Only the first string in the filters list is parsed. When it is missing or invalid, a default
   * CSVFilter is returned, whose unset options fall back to the defaults chosen in execute.
   */
  def getFilter(filters: Option[Seq[String]], jobExecutionId: Long): CSVFilter = {
    filters match {
      case Some(filter) => Json.parse(filter.head).validate[CSVFilter] fold (
        error => {
          logUtil.error(s"Error validate Json to execute Aquabox Integration : filters, for job execution : $jobExecutionId, \n$error")
          CSVFilter()
        },
        filter => filter
        )
      case None =>
        logUtil.error(s"No filters passed to Aquabox Integration job for execution $jobExecutionId")
        CSVFilter()
    }
  }

  /**
   * Each parameter string is decoded on its own. Entries that fail validation are logged and
   * dropped, so one bad station doesn't block the others. Valid ones are prepended, which reverses
   * their original order.
   */
  def getParameters(parameters: Option[Seq[String]], jobExecutionId: Long): Seq[ScadaParameters] = {
    parameters match {
      case Some(params) => params.foldLeft(Seq[ScadaParameters]())((a, p) => {
        Json.parse(p).validate[ScadaParameters] fold (
          error => {
            logUtil.error(s"Error validate Json to execute Aquabox Integration : parameters, for job execution $jobExecutionId, \n$error")
            a
          },
          param => param +: a
          )
      })
      // An empty result makes execute's station loop do nothing, so the job only logs its end
      // message.
      case None =>
        logUtil.error(s"No parameters passed to Aquabox Integration job for execution $jobExecutionId")
        Seq()
    }
  }
}
