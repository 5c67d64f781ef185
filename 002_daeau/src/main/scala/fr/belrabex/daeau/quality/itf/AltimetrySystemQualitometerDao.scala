/*
 * Data access contract for qualitometer altimetry systems; Guice supplies the Anorm class when no
 * explicit binding exists.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.model.piezometerLinks.AltimetrySystem
import fr.belrabex.daeau.quality.anorms.AnormAltimetrySystemQualitometerDao
import fr.belrabex.daeau.quality.model.QualitometerAltimetrySystem

@ImplementedBy(classOf[AnormAltimetrySystemQualitometerDao])
trait AltimetrySystemQualitometerDao {
  /**
   * Piezometer ids are Int here, while qualitometer ids below are Double.
   */
  def find(idPiezo : Int) : Option[List[AltimetrySystem]]
  def get(idQualito : Double) : Seq[QualitometerAltimetrySystem]
  def insert(altimetrySystems : Seq[AltimetrySystem]) : Unit
}
