/*
 * Checks MeasureUtil.insertMeasures on the three tables of station code b. Maxima go to pz_b, raw
 * measures to pz_b_brute, and minima (type 1) and means (type 2) to pz_b_data. Each test starts
 * from dropped tables, inserts batches under a data type and a recovery mode, and reads the rows
 * back through rows; the last test checks realMeasure.
 */
package util

import ades.domain.sies.{AltimetrySystem, Landmark}
import ades.model.sies.{MaxData, MinAvgData, RawData}
import anorm._
import constant.DataType._
import constant.Pluralism._
import constant.RecoveryType._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}
import support.TestApp._

class MeasureUtilTest {
  private val util = instanceOf[MeasureUtil]
  private val b = "h5m905170"
  private def d(day: Int, h: Int = 0) = new DateTime(2020, 1, day, h, 0)
  /**
   * Both builders put the creation date at the day's midnight and the measure time at hour h of
   * that day, which rows prints as day and hour.
   */
  private def raw(day: Int, h: Int, v: Double) = RawData(d(day), d(day, h), v, 0, "1", 0, "1", "1")
  private def max(day: Int, h: Int, v: Double) = MaxData(d(day), d(day, h), v, 0, "1", 0, "1", "1", None)
  /** "day hour value [type]" of each row of that table, in time order. */
  private def rows(table: String, cols: String = "valeur") =
    strings(SQL(s"select concat_ws(' ', extract(day from datecreation), extract(hour from heure), $cols) from $table order by datecreation, heure"))

  /**
   * Runs before each test, so no rows carry over from one test to the next.
   */
  @Before def clean(): Unit = exec(s"drop table if exists pz_$b, pz_${b}_brute, pz_${b}_data")

  @Test def maxKeepsTheHighestOfEachDayAndCumulSkipsStoredOnes(): Unit = {
    util.insertMeasures(b, MAX, CUMUL, Seq(max(1, 10, 5), max(1, 14, 7), max(2, 10, 3)))
    util.insertMeasures(b, MAX, CUMUL, Seq(max(2, 10, 9), max(3, 10, 4)))
    // Day 1 keeps 7 at 14h over 5 at 10h. The second batch's 9 on day 2 is skipped because day 2
    // already holds 3, while day 3 is new.
    assertEquals(Seq("1 14 7", "2 10 3", "3 10 4"), rows(s"pz_$b"))
  }

  @Test def bruteKeepsAllMinTheLowestMoyenneTheRoundedMeanAtNoon(): Unit = {
    util.insertMeasures(b, BRUTE, CUMUL, Seq(raw(1, 10, 5), raw(1, 14, 7)))
    util.insertMeasures(b, MIN, CUMUL, Seq(MinAvgData(d(1), d(1, 10), 5, "1"), MinAvgData(d(1), d(1, 14), 2, "1")))
    util.insertMeasures(b, MOYENNE, CUMUL, Seq(raw(2, 8, 1), raw(2, 9, 2), raw(2, 10, 2)))
    assertEquals(Seq("1 10 5", "1 14 7"), rows(s"pz_${b}_brute"))
    // The minimum keeps 2 at 14h over 5. The mean of 1, 2 and 2 is 5 / 3, stored as 1.667 at noon
    // with type 2.
    assertEquals(Seq("1 14 2 1", "2 12 1.667 2"), rows(s"pz_${b}_data", "valeur, type"))
  }

  @Test def ajoutFinKeepsFromTheLastStoredOneAndReplaceRewritesFromTheFirstGiven(): Unit = {
    util.insertMeasures(b, BRUTE, AJOUT_FIN, Seq(raw(1, 10, 5), raw(2, 10, 6)))
    util.insertMeasures(b, BRUTE, AJOUT_FIN, Seq(raw(1, 12, 1), raw(2, 10, 6), raw(2, 11, 8), raw(3, 9, 9)))
    // The day 1 12h measure is dropped because it predates the last stored one (day 2, 10h), and
    // that stored one is not written twice.
    assertEquals(Seq("1 10 5", "2 10 6", "2 11 8", "3 9 9"), rows(s"pz_${b}_brute"))
    util.insertMeasures(b, MAX, CUMUL, Seq(max(1, 12, 1), max(2, 12, 2), max(3, 12, 3)))
    util.insertMeasures(b, MAX, REPLACE, Seq(max(2, 12, 20)))
    // REPLACE removes everything from day 2 onward, day 3 included, and then writes the 20.
    assertEquals(Seq("1 12 1", "2 12 20"), rows(s"pz_$b"))
  }

  @Test def ajoutFinAfterADayOfSeveralRawMeasures(): Unit = {
    util.insertMeasures(b, BRUTE, CUMUL, Seq(raw(1, 10, 5), raw(1, 11, 6)))
    util.insertMeasures(b, BRUTE, AJOUT_FIN, Seq(raw(1, 12, 7)))
    assertEquals(Seq("1 10 5", "1 11 6", "1 12 7"), rows(s"pz_${b}_brute"))
  }

  @Test def ajoutFinOfMeansOnAStationWithoutRawMeasuresThenAfterAMinimumOfTheSameDay(): Unit = {
    util.insertMeasures(b, MOYENNE, AJOUT_FIN, Seq(raw(1, 10, 5)))
    util.insertMeasures(b, MIN, AJOUT_FIN, Seq(MinAvgData(d(1), d(1, 14), 2, "1")))
    util.insertMeasures(b, MOYENNE, AJOUT_FIN, Seq(raw(2, 10, 3)))
    // The day 1 minimum is added although a day 1 mean is already stored, and the day 2 mean still
    // follows it.
    assertEquals(Seq("1 12 5 2", "1 14 2 1", "2 12 3 2"), rows(s"pz_${b}_data", "valeur, type"))
  }

  @Test def realMeasureIsRelativeToTheCurrentReference(): Unit = {
    val y = (year: Int) => new DateTime(year, 1, 1, 0, 0)
    val alts = Seq(AltimetrySystem(1, y(2000), Some(y(2010)), 100), AltimetrySystem(1, y(2010), None, 101))
    val marks = Seq(Landmark(1, y(2000), Some(y(2012)), 0.5), Landmark(1, y(2012), None, 0.4))
    def real(year: Int, v: Double, t: String) = util.realMeasure(y(year), v, t, alts, marks)
    // The expected values fit this rule: an NGF reading is the level itself, and a depth gives
    // altitude plus landmark height in force at the date, minus the depth. The current reference,
    // 101 + 0.4 = 101.4, is then subtracted. So 2005 gives 100 + 0.5 - 5 - 101.4 = -5.9 and 2011
    // gives 101 + 0.5 - 5 - 101.4 = -4.9. A date before every listed reference gives 0.
    assertEquals(-5.9, real(2005, 95.5, NGF), 1e-9)
    assertEquals(-5.0, real(2015, 5, PROFONDEUR), 1e-9)
    assertEquals(-5.9, real(2005, 5, PROFONDEUR_POSITIVE), 1e-9)
    assertEquals(-4.9, real(2011, 5, PROFONDEUR), 1e-9) // altitude current, landmark not yet
    assertEquals(0.0, real(1990, 5, PROFONDEUR), 0)
  }
}
