/*
 * Data-access contract for samples; Guice injects AnormSampleDao unless another binding overrides
 * it.
 */
package ades.dao.siq

import com.google.inject.ImplementedBy
import ades.model.siq._

@ImplementedBy(classOf[AnormSampleDao])
trait SampleDao {
  def insert(sample: Sample): Option[Double]
  def update(field: String, value: Any, sample: Double, qualitometre: Double): Unit
}
