/*
 * Contract for storing one FinalitySampling; AnormFinalitySamplingDao is the default binding.
 */
package ades.dao.siq

import ades.model.siq.FinalitySampling
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormFinalitySamplingDao])
trait FinalitySamplingDao {
  def insert(finalitySampling: FinalitySampling): Unit
}
