/*
 * Measure store for RawData that adds a per-site date-range query; AnormRawDataDao is the default
 * binding.
 */
package ades.dao.sies

import ades.model.sies.RawData
import com.google.inject.ImplementedBy
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormRawDataDao])
trait RawDataDao extends MeasureDao {
  def getBetweenDate(bssCode: String, start: DateTime, end: DateTime): Seq[RawData]
}
