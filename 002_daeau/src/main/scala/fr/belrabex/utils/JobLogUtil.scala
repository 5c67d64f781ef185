/*
 * Writes job log rows and checks them to tell whether a station file was already processed. Each
 * method opens its own connection.
 */
package fr.belrabex.utils

import javax.inject.{Inject, Singleton}

import anorm._
import fr.belrabex.daeau.job.model.JobState
import play.api.db.Database

@Singleton
class JobLogUtil @Inject()(database: Database) {

  /**
   * The value is stored through String.valueOf, so a null is stored as the text "null".
   */
  def log(jobExecutionId: Long, state: String, value: Any, station: String): Unit = database.withConnection { implicit c =>
    SQL"""INSERT INTO job_logs (jobexecutionid, state, value, station)
        VALUES ($jobExecutionId, $state, ${String.valueOf(value)}, $station)""".executeUpdate()
  }

  /**
   * Counts only FILE_PROCESSED rows whose station is dataCategory/stationCode, so log must receive
   * the station in that form.
   */
  def stationHasBeenProcessed(stationCode: String, dataCategory: String, fileName: String): Boolean = database.withConnection { implicit c =>
    SQL"""select count(*) FROM job_logs WHERE state = ${JobState.FILE_PROCESSED} AND value = $fileName
        AND station = ${dataCategory + "/" + stationCode}""".as(SqlParser.scalar[Long].single) > 0
  }
}
