/*
 * State labels written to job_logs.state. JobLogUtil queries FILE_PROCESSED to find files already
 * handled.
 */
package fr.belrabex.daeau.job.model

object JobState {
  val INFO = "INFO"
  val WARNING = "WARNING"
  val ERROR = "ERROR"
  val START_CALL_WS = "START_CALL_WS"
  val END_CALL_WS = "END_CALL_WS"
  val START_DATA = "START_DATA"
  val END_DATA = "END_DATA"
  val FILE_PROCESSED = "FILE_PROCESSED"
}
