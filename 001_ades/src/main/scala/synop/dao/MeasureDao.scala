/*
 * Declares measure storage operations keyed by a numeric id; Guice binds AnormMeasureDao by
 * default.
 */
package synop.dao

import java.sql.Connection

import com.google.inject.ImplementedBy
import synop.domain.SynopMeasureInput
import synop.model.Measure

/**
  * Interface for measure DAO
  */
@ImplementedBy(classOf[AnormMeasureDao])
trait MeasureDao {
  /**
   * Runs on the caller's open connection.
   */
  protected def createTableIfNotPresent(id: Int)(
      implicit c: Connection): Unit
  def getLastMeasure(id: Int): Option[Measure]
  def insertMeasure(measureInput: SynopMeasureInput, id: Int): Option[Int]
  def deleteAllMeasure(id: Int): Unit
}
