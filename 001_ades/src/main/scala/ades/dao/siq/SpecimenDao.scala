/*
 * Data-access contract for inserting specimens; Guice defaults it to AnormSpecimenDao.
 */
package ades.dao.siq

import com.google.inject.ImplementedBy
import ades.model.siq._

@ImplementedBy(classOf[AnormSpecimenDao])
trait SpecimenDao {
  def insert(specimen: Specimen): Option[Double]
}
