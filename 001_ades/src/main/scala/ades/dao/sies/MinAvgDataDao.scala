/*
 * Measure store for MinAvgData that adds a per-site date-range query; AnormMinAvgDataDao is the
 * default binding.
 */
package ades.dao.sies

import ades.model.sies.MinAvgData
import com.google.inject.ImplementedBy
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormMinAvgDataDao])
trait MinAvgDataDao extends MeasureDao {
  def getBetweenDate(bssCode: String, start: DateTime, end: DateTime): Seq[MinAvgData]
}
