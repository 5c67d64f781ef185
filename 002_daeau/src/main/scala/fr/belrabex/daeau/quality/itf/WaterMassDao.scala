/*
 * Contract for storing water masses and looking one up by code, with Guice defaulting to the Anorm
 * class.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormWaterMassDao
import fr.belrabex.daeau.quality.model.WaterMass

@ImplementedBy(classOf[AnormWaterMassDao])
trait WaterMassDao {
  def insert(waterMasse : WaterMass) : Unit
  def find(codeme : String) : Option[WaterMass]
}
