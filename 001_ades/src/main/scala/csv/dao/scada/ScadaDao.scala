/*
 * Declares the contract for storing SCADA measures under a code; Guice binds it to AnormScadaDao
 * unless another binding is given.
 */
package csv.dao.scada

import com.google.inject.ImplementedBy
import csv.model.scada.ScadaMeasure

@ImplementedBy(classOf[AnormScadaDao])
trait ScadaDao {
  def insert(code: String, measures: Seq[ScadaMeasure]): Double
}
