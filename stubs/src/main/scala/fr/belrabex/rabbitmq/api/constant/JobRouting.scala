// Stand-in for the maker's messaging library (not served): the routing key of job reports.
package fr.belrabex.rabbitmq.api.constant

object JobRouting {
  val JOB_EXECUTION_COMPLETE = "job.execution.complete"
}
