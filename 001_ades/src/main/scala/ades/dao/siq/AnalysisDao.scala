/*
 * Stores analyses per code, and each insert returns a Seq[Double]; AnormAnalysisDao is the default
 * binding.
 */
package ades.dao.siq

import ades.model.siq.Analysis
import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  def insert(code: String, analysisSeq: Seq[Analysis]): Seq[Double]
  protected def createTableIfNotPresent(code: String): Unit
}
