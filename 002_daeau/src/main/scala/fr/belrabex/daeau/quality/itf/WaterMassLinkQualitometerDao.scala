/*
 * Contract linking qualitometers to water mass codes, bound by Guice to the Anorm class unless
 * overridden.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormWaterMassLinkQualitometerDao
import fr.belrabex.daeau.quality.model.WaterMassLinkQualitometer

@ImplementedBy(classOf[AnormWaterMassLinkQualitometerDao])
trait WaterMassLinkQualitometerDao {
  def insert(idQualito : Double, waterMasseCode : String) : Unit
  /**
   * Qualitometer lookup yields at most one link, while water mass lookup may yield many.
   */
  def find(idQualito : Double) : Option[WaterMassLinkQualitometer]
  def getByWatermass(watermassCode: String): Seq[WaterMassLinkQualitometer]
}
