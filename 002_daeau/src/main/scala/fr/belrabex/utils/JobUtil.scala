package fr.belrabex.utils

import fr.belrabex.daeau.job.model.{JobParameters, JobState}
import play.api.libs.json.{Json, Reads}

import scala.util.Try

object JobUtil {

  def getFilters[T](jobParameters: JobParameters, jobExecutionId: Long, jobLogUtil: JobLogUtil, default: T)(implicit reads: Reads[T]): T =
    jobParameters.filters.flatMap(_.headOption).flatMap(f => Try(Json.parse(f).as[T]).toOption).getOrElse {
      jobLogUtil.log(jobExecutionId, JobState.ERROR, "Missing or invalid filters", "")
      default
    }

  /**
   * Reads[_ <: T] rather than Reads[T] lets T be inferred from the expected type alone, as in
   * `val parameters: Seq[CSVParameters] = JobUtil.getParameters(jobParameters, jobExecutionId, jobLogUtil)`.
   */
  def getParameters[T](jobParameters: JobParameters, jobExecutionId: Long, jobLogUtil: JobLogUtil)(implicit reads: Reads[_ <: T]): Seq[T] =
    jobParameters.parameters.getOrElse(Nil).flatMap { p =>
      val parameter: Option[T] = Try(Json.parse(p).as(reads)).toOption
      if (parameter.isEmpty) jobLogUtil.log(jobExecutionId, JobState.ERROR, "Invalid parameters: " + p, "")
      parameter
    }
}
