/*
 * Turns ADES piezometer chronicles from XML into max measures and stores them for one BSS point.
 * It first loads that point's altimetries and landmarks, which realMeasure needs to convert each
 * raw value, and gives up with a warning when either list is empty. Each chronicle becomes a
 * MaxData row, and the whole batch is inserted as cumulative max measures while the job log
 * records the count.
 */
package ades.controller

import javax.inject._

import ades.model.sies.MaxData
import constant.{DataType, Pluralism, RecoveryType}
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import util.{DateUtil, MeasureUtil}

import scala.util.Try

@Singleton
class AdesPiezometerIntegration @Inject() (implicit logUtil: LogUtil,
                                           measureUtil: MeasureUtil, jobLogUtil: JobLogUtil) extends Producer {

  def insertMeasures(chroniclesXml: scala.xml.NodeSeq, bss: String, piezometerId: Double,
                     jobExecutionId: Long, dataType: Int): Unit = {
    val altimetries = measureUtil.getAltimetries(bss)
    val landmarks = measureUtil.getLandmarks(bss)

    // realMeasure needs both altimetries and landmarks; without them, only a warning is logged
    // and nothing is inserted.
    if(altimetries.length > 0 && landmarks.length > 0) {
      val measures = chroniclesXml.zipWithIndex.map { case (chronic, i) =>
        // Continuity code is taken from the following chronicle; 0 when missing or unreadable
        val continuity = Try((chroniclesXml(i + 1) \ "CdContinuiteMesure").text.toInt).toOption match {
          // Only code 1 is kept; any other readable code becomes 0.
          case Some(value) => value match {
            case 1 => 1
            case _ => 0
          }
          case _ => 0
        }
        // dataType 1 means NGF values; any other value is treated as a positive depth.
        val measureType = dataType match {
          case 1 => DataType.NGF
          case _ => DataType.PROFONDEUR_POSITIVE
        }
        val measureDate = DateUtil.dateFormater.parseDateTime((chronic \ "DateMesure").text)
        // An empty or non-numeric value throws here, before anything is inserted for this BSS.
        val measureValue = (chronic \ "ValeurMesure").text.toDouble
        val measure = measureUtil.realMeasure(measureDate, measureValue, measureType, altimetries, landmarks)
        // The parsed time of day is replaced by 12:00:00.000, so the parse only has to succeed.
        val time = DateUtil.hourFormater.parseDateTime((chronic \ "HeureMesure").text)
          .withHourOfDay(12).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
        val status = (chronic \ "ModeObtentionMesure").text
        val statusCd = (chronic \ "StatutAcqMesure").text
        val conformity = (chronic \ "ConformiteAcqMesure").text
        // Unlike the other fields, which read as "" when absent, a missing NatureMesure gives
        // None.
        val nature = (chronic \ "NatureMesure").headOption.map(_.text)

        MaxData(measureDate, time, measure, continuity, status, 0d, statusCd, conformity, nature)
      }

      // Empty only when the XML holds no chronicles.
      if (measures.isEmpty) {
        logUtil.info(s"No max measures for $bss")
        jobLogUtil.log(jobExecutionId, JobState.INFO, "No max measures", bss)
      } else {
        logUtil.info(s"Insert ${measures.length} max measures for $bss")
        jobLogUtil.log(jobExecutionId, JobState.INFO, s"Integrating ${measures.length} max measures", bss)
        // We insert the measures
        measureUtil.insertMeasures(bss, Pluralism.MAX, RecoveryType.CUMUL, measures)
      }
    } else {
      // Logged as an error locally but recorded as a WARNING in the job log.
      logUtil.error(s"No altimetry system and landmarks for $bss")
      jobLogUtil.log(jobExecutionId, JobState.WARNING, "No altimetry system and landmarks", bss)

    }
  }
}
