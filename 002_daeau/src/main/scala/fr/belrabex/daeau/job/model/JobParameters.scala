/*
 * Holds the parameters of a job execution, decoded from JSON field by field through the reads
 * macro. Option fields may be absent or null.
 */
package fr.belrabex.daeau.job.model

import play.api.libs.json.{Json, Reads}

case class JobParameters(jobExecutionId: Long,
                         dataTypes: Option[Seq[String]],
                         parameters: Option[Seq[String]],
                         filters: Option[Seq[String]],
                         path: Option[String])

object JobParameters {
  implicit val reads: Reads[JobParameters] = Json.reads[JobParameters]
}
