/*
 * Landmark counterpart of the altimetry system contract, with Guice defaulting to the Anorm class.
 */
package fr.belrabex.daeau.quality.itf

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.piezometry.model.piezometerLinks.Landmark
import fr.belrabex.daeau.quality.anorms.AnormLandmarkQualitometerDao
import fr.belrabex.daeau.quality.model.QualitometerLandmark

@ImplementedBy(classOf[AnormLandmarkQualitometerDao])
trait LandmarkQualitometerDao {
  /**
   * The Option return type can separate no result from an empty list.
   */
  def find(idPiezo: Int) : Option[List[Landmark]]
  def get(idQualito: Double) : Seq[QualitometerLandmark]
  def insert(landmarks: Seq[Landmark]): Unit
}
