/*
 * For each piezometer code in a job message, finds or creates the station, rebuilds it on request,
 * then fetches chronicles from ADES since the last stored measure and hands them to the piezometer
 * integration. execute validates the JSON into JobParameters and resolves a piezometer id per code
 * through StationDao. It calls callADES only when a data integration type is requested. callADES
 * returns the chronicles with an optional chronicle type, both None on failure. Progress and
 * errors go to the job log under the job execution id.
 */
package ades.controller

import javax.inject.{Inject, Singleton}

import ades.dao.http.AdesDao
import ades.dao.rpc.StationDao
import ades.dao.sies.MaxDataDao
import constant.IntegrationType
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.daeau.job.model.JobParameters
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsError, JsValue}
import play.api.libs.ws.WSClient
import play.libs.F

import scala.util.Try
import scala.xml.NodeSeq

@Singleton
class SiesController @Inject()(implicit ws : WSClient, stationDao : StationDao, maxDataDao : MaxDataDao, adesDao : AdesDao,
                               adesPiezometerIntegration: AdesPiezometerIntegration, logUtil: LogUtil, jobLogUtil: JobLogUtil) extends Producer {

  def execute(message: JsValue): Unit = {
    message.validate[JobParameters].fold(
      error => logUtil.error(s"Error validate Json to execute ades model :\n${JsError.toJson(error).toString()}"),
      jobParameters => {
        // Station integration needs an exact match, while data integration takes any type string
        // containing IntegrationType.DATA, so the full integration and other data variants all
        // qualify.
        val stationIntegration = jobParameters.dataTypes.getOrElse(Seq()).find(_.equals(IntegrationType.STATION_INTEGRATION))
        val dataIntegration = jobParameters.dataTypes.getOrElse(Seq()).find(_.contains(IntegrationType.DATA))

        jobParameters.parameters.getOrElse(Seq()).foreach(code => {
          // Keeps the part before the first slash as the BSS code, so "A/B" gives "A"; a code
          // without a slash is used whole.
          val bss = code.split("/")(0)

          val piezometerId = stationDao.getPiezometer(bss).id match {
            case Some(id) => stationIntegration match {
              // With station integration requested, the existing station is deleted and recreated
              // from the code, and the new piezometer id replaces the old one.
              case Some(s) if IntegrationType.STATION_INTEGRATION == s =>
                stationDao.deletePiezometerStation(id.toInt)
                stationDao.createAdesStation(code).piezometer match {
                  case Some(id) =>
                    jobLogUtil.log(jobParameters.jobExecutionId, JobState.INFO, "Station updated", bss)
                    Some(id.toLong)
                  case _ => None
                }
              // Without station integration, the existing id is kept unchanged.
              case _ => Some(id)
            }
            // An unknown BSS creates the station; if creation yields no piezometer id, the code is
            // logged as not found.
            case _ => stationDao.createAdesStation(code).piezometer match {
              case Some(id) =>
                jobLogUtil.log(jobParameters.jobExecutionId, JobState.INFO, "Station created", bss)
                Some(id.toLong)
              case _ => None
            }
          }

          piezometerId match {
            case None =>
              jobLogUtil.log(jobParameters.jobExecutionId, JobState.ERROR, "Station not found", bss)
            case Some(id) =>
              dataIntegration match {
                case Some(dataIntegration) =>

                  if(dataIntegration == IntegrationType.DATA_FULL_INTEGRATION) {
                    // For a full integration, stored data is cleared here only when station
                    // integration was not also requested.
                    if(stationIntegration.getOrElse("") != IntegrationType.STATION_INTEGRATION) {
                      stationDao.deletePiezometerData(bss)
                    }
                  }

                  val res = callADES(code, bss, jobParameters.jobExecutionId, jobParameters.filters)

                  res._1 match {
                    case Some(chronicles) =>
                      // A chronicle type of 2 is used when the response gave none that parses as a
                      // number.
                      adesPiezometerIntegration.insertMeasures(chronicles, bss, id, jobParameters.jobExecutionId, res._2.getOrElse(2))
                      // The job execution id is recorded on the station only after the measures
                      // are inserted.
                      stationDao.updatePiezometerExecutionId(jobParameters.jobExecutionId, id)
                    case None => logUtil.info("No chronicles for station " + bss)
                  }
                case _ =>
              }
          }
        })
      }
    )
  }

  def callADES(code : String, bss: String, jobExecutionId: Long, filters:Option[Seq[String]] = None) : F.Tuple[Option[NodeSeq],Option[Int]] = {
    // Starts from the last stored measure, or from the epoch when there is none, so the whole
    // history is requested.
    val startDate : DateTime = maxDataDao.getLastMeasure(bss) match{
      case Some(lastMeasure) => lastMeasure.date
      case _ => new DateTime(0L)
    }
    val endDate = new DateTime()

    try {
      val xmlResponse = adesDao.callADES(code, bss, jobExecutionId,startDate, endDate, filters)
      val chronicles = xmlResponse \\ "ChroniquePiezometrique"
      // The text of all matching nodes is joined before parsing; a missing or non-numeric value
      // gives None.
      val chronicleType = Try((xmlResponse \\ "ExpCoteChroniquePiezometre").text toInt).toOption
      logUtil.info("Integrate " + chronicles.length + " chronicles for station " + bss)
      jobLogUtil.log(jobExecutionId, JobState.INFO, "Integrating " + chronicles.length + " chronicles", bss)
      F.Tuple(Some(chronicles), chronicleType)
    } catch {
      // Any exception becomes (None, None), so execute logs "No chronicles" and goes on to the
      // next code.
      case e : Exception =>
        logUtil.error(s"Throw Exception :\n${e.getMessage}")
        jobLogUtil.log(jobExecutionId, JobState.ERROR, "Exception : " + e.getMessage, bss)
        F.Tuple(None, None)
    }
  }
}
