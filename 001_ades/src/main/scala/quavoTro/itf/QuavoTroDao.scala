/*
 * Declares the generic imports of pluviometry, piezometry and hydrometry data. Guice binds them to
 * the Anorm implementation unless a module binds another one.
 */
package quavoTro.itf

import com.google.inject.ImplementedBy
import quavoTro.anorms.AnormQuavoTroDao
import quavoTro.model.GenericData

/**
 * Each import returns the number of rows written.
 */
@ImplementedBy(classOf[AnormQuavoTroDao])
trait QuavoTroDao {
  def importPluviometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int
  def importPiezometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int
  def importHydrometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int
}
