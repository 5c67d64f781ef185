/*
 * Tells whether job parameters list a given data type; absent data types count as not listed.
 */
package util

import fr.belrabex.daeau.job.model.JobParameters

object JobParametersUtil {

  def hasDataType(parameters : JobParameters, dataType : String) : Boolean =
    parameters.dataTypes match {
      case Some(dataTypes) => dataTypes.contains(dataType)
      case _ => false
    }

}
