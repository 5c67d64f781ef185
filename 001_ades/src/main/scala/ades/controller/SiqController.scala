/*
 * Runs an ADES import job described by a JSON message. For each requested station code it finds,
 * creates or recreates the qualitometer station, then fetches samples from the ADES API and hands
 * them to adesQualitometerIntegration. execute drives the per-code loop, and callADES builds the
 * date window through getStartDate and filters the XML response. One contributor buffer is shared
 * by every code of a job. Invalid JSON is only logged, and an exception thrown in the loop stops
 * the remaining codes and is recorded as a job error.
 */
package ades.controller

import javax.inject.{Inject, Singleton}

import ades.dao.http.AdesDao
import ades.dao.rpc.StationDao
import ades.dao.siq.OperationDao
import constant.IntegrationType
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.daeau.job.model.JobParameters
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import org.joda.time.format.DateTimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{JsError, JsValue}
import play.api.libs.ws._
import scala.collection.mutable.ListBuffer
import scala.collection.Seq
import scala.xml.NodeSeq

@Singleton
class SiqController @Inject() (implicit ws: WSClient, adesQualitometerIntegration: AdesQualitometerIntegration,
                               stationDao: StationDao, operationDao: OperationDao, adesDao: AdesDao,
                               logUtil: LogUtil, jobLogUtil: JobLogUtil) extends Producer {

  private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")

  def execute(message: JsValue): Unit = {
    message.validate[JobParameters].fold(
      error => {
        logUtil.error(s"Error validate Json to execute ades model :\n${JsError.toJson(error).toString()}")
      },
      jobParameters => {
        try {
          // stationIntegration is set only when the exact STATION_INTEGRATION value is listed.
          // dataIntegration is the first data type whose text contains IntegrationType.DATA, and
          // its exact value later decides the start date and whether old data is deleted.
          val stationIntegration = jobParameters.dataTypes.getOrElse(Seq()).find(_ == IntegrationType.STATION_INTEGRATION)
          val dataIntegration =
            jobParameters.dataTypes.getOrElse(Seq()).find(_.contains(IntegrationType.DATA))
          // Created once per job, so the insertMeasures calls for all stations of that job append
          // to the same buffer.
          val contributorBuffer = ListBuffer[(Double, String)]()

          jobParameters.parameters.getOrElse(Seq()).foreach(code => {
            // bss is the text before the first slash, so "X/Y" gives "X". The full code is still
            // passed to createAdesStation and callADES.
            val bss = code.split("/")(0)
            // A known id is kept unless station integration was requested, in which case the
            // station is deleted and recreated. An unknown bss creates a station. Either path
            // yields None when creation returns no qualitometer.
            val qualitometerId: Option[Long] = stationDao.getQualitometer(bss).id match {
              case Some(id) => stationIntegration match {
                case Some(s) if s == IntegrationType.STATION_INTEGRATION =>
                  // station integration requested: the existing station is deleted and recreated
                  stationDao.deleteQualitometerStation(id.toInt)
                  stationDao.createAdesStation(code).qualitometer match {
                    case Some(id) =>
                      jobLogUtil.log(jobParameters.jobExecutionId, JobState.INFO, "Station updated", bss)
                      Some(id.toLong)
                    case _ => None
                  }
                case _ => Some(id)
              }
              case _ =>  stationDao.createAdesStation(code).qualitometer match {
                case Some(id) =>
                  jobLogUtil.log(jobParameters.jobExecutionId, JobState.INFO, "Station created", bss)
                  Some(id.toLong)
                case _ => None
              }
            }
            qualitometerId match {
              case None =>
                jobLogUtil.log(jobParameters.jobExecutionId, JobState.WARNING, "Station not found", bss)
              case Some(id) => dataIntegration match {
                  case Some(dataIntegration) =>

                    // A full data integration wipes the station's old measures first, but only
                    // when the station was not just recreated in this iteration.
                    if (dataIntegration == IntegrationType.DATA_FULL_INTEGRATION
                      && stationIntegration.getOrElse("") != IntegrationType.STATION_INTEGRATION)
                        stationDao.deleteQualitometerData(bss)

                    // None means the ADES call failed. An empty but successful response is still
                    // Some and goes through insertMeasures.
                    callADES(code, bss, jobParameters.jobExecutionId, dataIntegration, jobParameters.filters) match {
                      case Some(samples) =>
                        adesQualitometerIntegration.insertMeasures(samples, bss, id, jobParameters.jobExecutionId, contributorBuffer)
                        // Runs only after insertMeasures returns, marking the station with this
                        // job's execution id.
                        stationDao.updateQualitometerExecutionId(jobParameters.jobExecutionId, id.toInt)
                      case None =>
                        jobLogUtil.log(jobParameters.jobExecutionId, JobState.WARNING, "No samples", bss)
                        logUtil.info(s"No samples for station $bss")
                    }
                  case _ =>
                }
            }
          })
        } catch {
          case e: Exception =>
            jobLogUtil.log(jobParameters.jobExecutionId, JobState.ERROR, e.getMessage, "Job Failed")
            logUtil.error(s"threw an exception :\n${e.getMessage} \n ${e.getStackTrace.map(_.toString).mkString("\n")}")
        }
      }
    )
  }
  /**
   * Return the start Date for the request depending on the integration parameter.
   * @param dataIntegration the type of the integration (see Constant)
   * @param bss the code station
   * @return the start date
   */
  def getStartDate(dataIntegration: String, bss: String): DateTime = {
    // Only the two data integration values are matched. Any other value throws a MatchError before
    // callADES enters its try, so it reaches the catch in execute and ends the job.
    dataIntegration match {
      // A full integration asks for everything since the Unix epoch.
      case IntegrationType.DATA_FULL_INTEGRATION => new DateTime(0)
      case IntegrationType.DATA_INTEGRATION =>
        operationDao.getLastOperation(bss) match {
          case Some(lastOperation) =>
            // An incremental integration resumes from the start of the station's last recorded
            // operation.
            lastOperation.start
          // no previous operation: start from the epoch
          case None => new DateTime(0)
        }
    }
  }

  /**
   * Call the ades API for the samples of a station
   * @param code the code of the station
   * @param bss the code station
   * @param jobExecutionId the id of the job
   * @param dataIntegration the type of the integration
   * @param filters the substances to filter
   * @return an XML NodeSeq with all samples
   */
  def callADES(code: String, bss: String, jobExecutionId: Long, dataIntegration: String,
               filters: Option[Seq[String]] = None): Option[NodeSeq] = {
    val startDate = getStartDate(dataIntegration, bss)
    // The request window always ends at the moment of the call.
    val endDate = DateTime.now
    try {
      val xmlResponse = adesDao.callADES(code, bss, jobExecutionId, startDate, endDate, filters)
      // keep only added or modified samples
      val samples = (xmlResponse \\ "Prelevement")
        .filter(node => (node \ "@Action").text == "A" || (node \ "@Action").text == "M")
      logUtil.info(s"Integrate ${samples.length} samples for station $bss")
      Some(samples)
    } catch {
      // DAO or XML errors are logged to both logs and turned into None, so execute logs "No
      // samples" and moves on to the next code.
      case ex: Exception =>
        logUtil.error(s"Throw Exception :\n${ex.getMessage}")
        jobLogUtil.log(jobExecutionId, JobState.ERROR, s"Exception : ${ex.getMessage}", bss)
        None
    }
  }
}
