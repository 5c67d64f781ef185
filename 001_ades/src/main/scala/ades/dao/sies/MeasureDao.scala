/*
 * Shared contract for per-site measure stores keyed by bssCode: insert, delete, latest lookup, an
 * existence check on a caller-supplied connection, and table creation.
 */
package ades.dao.sies

import java.sql.Connection

import ades.model.sies.Measure

trait MeasureDao {
  def delete(bssCode: String, measures: Seq[Measure]): Unit
  def insert(bssCode: String, data: Seq[Measure]): Unit
  def getLastMeasure(bssCode: String): Option[Measure]
  def valueExists(bssCode: String, measure: Measure)(implicit c: Connection): Boolean
  protected def createTableIfNotPresent(bssCode: String): Unit
}
