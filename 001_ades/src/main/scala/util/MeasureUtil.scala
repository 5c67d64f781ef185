/*
 * Turns water-level readings into values relative to a station's reference, and stores measure
 * series through a DAO chosen by pluralism. getLandmarks and getAltimetries fetch a station's
 * landmark and altimetry histories from StationDao, and realMeasure takes these as arguments to
 * correct a value for its date. insertMeasures reduces a batch per date, picks the raw, max or
 * min/average DAO, and trims or deletes existing rows according to the recovery type before
 * inserting.
 */
package util

import javax.inject.{Inject, Singleton}

import ades.dao.rpc.StationDao
import ades.dao.sies.{MaxDataDao, MeasureDao, MinAvgDataDao, RawDataDao}
import ades.domain.sies.{AltimetrySystem, Landmark}
import ades.model.sies.{Measure, MinAvgData}
import constant.{DataType, Pluralism, RecoveryType}
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime

@Singleton
class MeasureUtil @Inject()(rawDataDao: RawDataDao,
                            maxDataDao: MaxDataDao,
                            minAvgDataDao: MinAvgDataDao,
                            logUtil: LogUtil,
                            stationDao: StationDao) extends Producer with SortDateTime {

  /**
   * Any exception from the station lookup is logged and yields an empty sequence, whereas
   * getAltimetries lets exceptions propagate.
   */
  def getLandmarks(code: String): Seq[Landmark] = {
    try {
      stationDao.getPiezometerLandmark(code)
    } catch {
      case e: Exception =>
        logUtil.error(s"Landmarks not found for station $code")
        Seq()
    }
  }

  def getAltimetries(code: String): Seq[AltimetrySystem] = {
    stationDao.getPiezometerAltimetry(code)
  }

  /**
   * Both sequences must be non-empty, since maxBy throws on an empty one; a dataType outside the
   * listed cases raises a MatchError.
   */
  def realMeasure(measureDate: DateTime, value: Double, dataType: String,
                  altimetrySystems: Seq[AltimetrySystem], landmarks: Seq[Landmark]) = {

    val maxAltimetrySystem = altimetrySystems.maxBy(_.startDate)
    val maxLandmark = landmarks.maxBy(_.startDate)

    dataType match {
      case DataType.NGF =>
        // NGF values are offset by the latest altitude plus landmark height, e.g. 120 with
        // altitude 100 and height 0.5 gives 19.5.
        value - (maxAltimetrySystem.altitude + maxLandmark.height)
      case DataType.PROFONDEUR | DataType.PROFONDEUR_POSITIVE => {
        // Depth values are negated, so a reading of 5 becomes -5.
        val measure = value * -1
        // measures taken since the latest altimetry and landmark need no correction
        if (
          (measureDate.isAfter(maxAltimetrySystem.startDate.getMillis) |
            measureDate.isEqual(maxAltimetrySystem.startDate.getMillis)) &
            (measureDate.isAfter(maxLandmark.startDate.getMillis) |
            measureDate.isEqual(maxLandmark.startDate.getMillis)))
          measure
        else {
          // older measures are shifted by the difference to the reference valid at their date
          val altimetrySystem = altimetrySystems.find(alti => {
            // A missing end date means the period is still open, so it is bounded by the current
            // time.
            val piezoEndDate = alti.endDate.getOrElse(new DateTime())
            (measureDate.isAfter(alti.startDate.getMillis) | measureDate.isEqual(alti.startDate.getMillis)) &
              (measureDate.isBefore(piezoEndDate.getMillis) | measureDate.isEqual(piezoEndDate.getMillis))
          })
          val landmark = landmarks.find(land => {
            val levelingEndDate = land.endDate.getOrElse(new DateTime())
            (measureDate.isAfter(land.startDate.getMillis) | measureDate.isEqual(land.startDate.getMillis)) &
              (measureDate.isBefore(levelingEndDate.getMillis) | measureDate.isEqual(levelingEndDate.getMillis))
          })

          // Example: a measure of -5 dated in a period with altitude 99 and height 0.5, where the
          // latest values are 100 and 0.5, gives 99.5 - 100.5 - 5 = -6; when no period covers the
          // date, the result is 0.0.
          if (!landmark.isEmpty && !altimetrySystem.isEmpty)
            (altimetrySystem.get.altitude + landmark.get.height) - (maxAltimetrySystem.altitude + maxLandmark.height) + measure
          else
            0.0
        }
      }
    }
  }

  def insertMeasures(bss: String, pluralism: String, recoveryType: String, data: Seq[Measure]): Unit = {

    val filterPluralismData = pluralism match {
      case Pluralism.BRUTE => data
      case Pluralism.MAX => data.groupBy(_.date).map { case (_, maxData) =>
        maxData.maxBy(_.value)
      }.toList
      case Pluralism.MIN => data.groupBy(_.date).map { case (_, minData) =>
        minData.minBy(_.value)
      }.toList
      case Pluralism.MOYENNE => data.groupBy(_.date).map { case (date, moyData) =>
        // The mean is rounded half-up to three decimals, e.g. 1, 2 and 2 give 1.667, and the hour
        // is set to noon of the date.
        val value = BigDecimal(moyData.map(_.value).sum / moyData.size).setScale(3, BigDecimal.RoundingMode.HALF_UP).toDouble
        MinAvgData(date, date.withHourOfDay(12), value, "2")
      }.toList
    }

    val dao: MeasureDao = pluralism match {
      case Pluralism.BRUTE => rawDataDao
      case Pluralism.MAX => maxDataDao
      case Pluralism.MIN | Pluralism.MOYENNE => minAvgDataDao
    }

    val filterDataSeq = recoveryType match {
      case RecoveryType.AJOUT_FIN =>
        val lastMeasure = dao.getLastMeasure(bss)
        lastMeasure match {
          case Some(lastMeasureDate) =>
            // Rows equal to the last stored date and hour are kept, and the date and the hour must
            // each be on or after the stored ones separately.
            filterPluralismData.filter(d => {
              (d.date.isAfter(lastMeasureDate.date) || d.date.isEqual(lastMeasureDate.date)) &&
                (d.hour.isAfter(lastMeasureDate.hour) || d.hour.isEqual(lastMeasureDate.hour))
            })
          case _ => filterPluralismData
        }
      case RecoveryType.REPLACE =>
        dao.delete(bss, filterPluralismData)
        filterPluralismData
      case _ => filterPluralismData
    }

    dao.insert(bss, filterDataSeq)
  }
}
