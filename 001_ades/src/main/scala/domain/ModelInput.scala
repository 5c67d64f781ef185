/*
 * Reads the jobExecutionId field of a job message as a Long; the read fails when the field is
 * absent.
 */
package domain

import play.api.libs.json.{JsPath, Reads}

object ModelInput {
  val defaultRead: Reads[Long] = (JsPath \ "jobExecutionId").read[Long]
}
