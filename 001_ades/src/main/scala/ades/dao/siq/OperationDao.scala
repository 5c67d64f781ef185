/*
 * Contract for operation storage: insert tied to a job execution, single-field update, lookup by
 * date with optional filters, latest per bssCode, and purges; AnormOperationDao is the default
 * binding.
 */
package ades.dao.siq

import ades.model.siq.Operation
import com.google.inject.ImplementedBy
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormOperationDao])
trait OperationDao {
  def insert(operation: Operation, jobExecutionId: Long): Option[Double]
  def update(field: String, value: Any, id: Double, qualitometerId: Double): Unit
  def findByDate(start: DateTime, hour: Option[DateTime], producer: Option[Double], support: Option[Double],
                 qualitometerId: Double): Option[Operation]
  def getLastOperation(bssCode: String): Option[Operation]
  def purgeAll(code: String, qualitometerId: Double): Unit
  def purgeData(code: String, qualitometerId: Double, beginDate: DateTime): Unit
}
