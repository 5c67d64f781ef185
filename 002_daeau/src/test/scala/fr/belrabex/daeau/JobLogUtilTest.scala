/*
 * Checks that stationHasBeenProcessed is true only for an entry in state FILE_PROCESSED that names
 * the same file, category and station; the INFO entry matches on all three yet does not count. The
 * fixed negative execution id keeps these log rows apart, and they are cleared before each test.
 */
package fr.belrabex.daeau

import anorm._
import fr.belrabex.daeau.TestDb._
import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.utils.JobLogUtil
import org.junit.Assert._
import org.junit.Test

class JobLogUtilTest {
  val jobExecutionId = -900231L
  exec(SQL"DELETE FROM job_logs WHERE jobexecutionid = $jobExecutionId")

  @Test def stationHasBeenProcessedOnlyForThatFileCategoryAndStation(): Unit = {
    val jobLogUtil = new JobLogUtil(database)
    jobLogUtil.log(jobExecutionId, JobState.INFO, "other900231.csv", "piezometry/S900231")
    // The last argument carries category/station, here piezometry and S900231.
    jobLogUtil.log(jobExecutionId, JobState.FILE_PROCESSED, "f900231.csv", "piezometry/S900231")
    assertTrue(jobLogUtil.stationHasBeenProcessed("S900231", "piezometry", "f900231.csv"))
    assertFalse(jobLogUtil.stationHasBeenProcessed("S900231", "piezometry", "other900231.csv"))
    assertFalse(jobLogUtil.stationHasBeenProcessed("S900231", "hydrometry", "f900231.csv"))
    assertFalse(jobLogUtil.stationHasBeenProcessed("S900232", "piezometry", "f900231.csv"))
  }
}
