/*
 * Contract for qualitometer-contributor links, which Guice binds to the Anorm class by default.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.quality.anorms.AnormQualitometerContributorLinkDao
import fr.belrabex.daeau.quality.model.QualitometerContributorLink

@ImplementedBy(classOf[AnormQualitometerContributorLinkDao])
trait QualitometerContributorDao {
  def find(idStation : Double) : Seq[QualitometerContributorLink]
  def getAll() : Seq[QualitometerContributorLink]
  /**
   * Both writes return an Int, unlike the Unit inserts of the other contracts.
   */
  def insert(link: QualitometerContributorLink) : Int
  def deleteAll(qualitometerId: Double) : Int
}
