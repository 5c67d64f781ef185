/*
 * Measure store for MaxData that adds a per-site date-range query; AnormMaxDataDao is the default
 * binding.
 */
package ades.dao.sies

import ades.model.sies.MaxData
import com.google.inject.ImplementedBy
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormMaxDataDao])
trait MaxDataDao extends MeasureDao {
  def getBetweenDate(bssCode: String, start: DateTime, end: DateTime): Seq[MaxData]
}
