/*
 * Exercises OperationDao against the real database, one test at a time. Before each test, clean
 * removes the operations and samples of qualitometers a and b and drops the analyses table of bss.
 * It then seeds one operation for a, coded c and dated 1990, so the tests expect new operations of
 * a to be numbered from c + 1. fill builds on that seed a two-year history with samples and
 * analyses. The last-operation and purge tests then read that history back through plain count
 * queries.
 */
package ades

import ades.dao.siq.{AnalysisDao, OperationDao}
import ades.model.siq.{Analysis, Operation}
import anorm._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}
import support.TestApp._

class OperationDaoTest {
  private val dao = instanceOf[OperationDao]
  // ids that a real column keeps exactly; A's operations numbered after the seeded c, far from other tests' codes
  private val (a, b, s, c, bss) = (9051701d, 9051702d, 9051711d, 905170000d, "h5q9051701")
  private def y(year: Int) = new DateTime(year, 1, 1, 0, 0)
  /**
   * Builds an unsaved operation (id None) for qualitometer q on January 1 of year, with the given
   * producer and 3 in the field after it.
   */
  private def op(q: Double, year: Int, producer: Option[Double]) =
    Operation(None, q, y(year), None, None, None, None, None, producer, Some(3), None, None, None)
  private def ops(q: Double) = count(SQL"select count(*) from qualitometres_points_operations where codequalitometre=$q")
  private def samples(q: Double) = count(SQL"select count(*) from prelevements where codequalitometre=$q")
  /**
   * The #$ interpolation splices the name as raw SQL text, because a table name can't be a bind
   * parameter; here it yields analyses_h5q9051701.
   */
  private def analyses = count(SQL"select count(*) from #${"analyses_" + bss}")

  @Before def clean(): Unit = {
    run(SQL"delete from qualitometres_points_operations where codequalitometre in ($a, $b)")
    run(SQL"delete from prelevements where codequalitometre in ($a, $b)")
    exec(s"drop table if exists analyses_$bss")
    // The seed comes after the deletes, so every test starts with exactly one operation for a,
    // numbered c.
    run(SQL"insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values ($a, $c, ${y(1990).toDate})")
  }

  /** A: operations of 2020 and 2021 with a sample and an analysis each; B: a sample numbered as A's second. */
  private def fill(): Unit = {
    // By the numbering the first test expects, these get codes c + 1 (2020) and c + 2 (2021),
    // which the sample tuples below name directly.
    Seq(2020, 2021).foreach(year => dao.insert(op(a, year, Some(7)), 1))
    // Tuples are (qualitometer, sample number, operation code); b's sample repeats a's second
    // number s + 1 and operation c + 2, so purges of a can be checked not to touch b.
    Seq((a, s, c + 1), (a, s + 1, c + 2), (b, s + 1, c + 2)).foreach { case (q, n, o) => run(SQL"""insert into prelevements
      (numprelevement, codequalitometre, codeoperation, datedebut, heuredebut) values ($n, $q, $o, ${y(2020).toDate}, ${y(2020).toDate})""") }
    val n = None
    instanceOf[AnalysisDao].insert(bss, Seq(s, s + 1).map(sample =>
      Analysis(sample, a, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n, n)))
  }

  @Test def insertOnceNumberedPerQualitometer(): Unit = {
    // Numbering continues after the seeded c; the same date again yields None; b, which has no
    // operation, starts at 1.
    assertEquals(Some(c + 1), dao.insert(op(a, 2020, Some(7)), 1))
    assertEquals(None, dao.insert(op(a, 2020, Some(7)), 1))
    assertEquals(Some(1d), dao.insert(op(b, 2020, Some(7)), 1))
  }

  @Test def findByDateSetsTheMissingProducer(): Unit = {
    dao.insert(op(a, 2021, None), 1)
    // The stored row has no producer, so the first lookup returns it as inserted; the test expects
    // the producer 7 passed in to be stored, which the second lookup reads back.
    assertEquals(Some(op(a, 2021, None).copy(id = Some(c + 1))), dao.findByDate(y(2021), None, Some(7), Some(3), a))
    assertEquals(Some(7d), dao.findByDate(y(2021), None, Some(7), Some(3), a).flatMap(_.producer))
  }

  @Test def lastOperationThenPurgeDataFromTheDateOn(): Unit = {
    assertEquals(None, dao.getLastOperation(bss))
    fill()
    assertEquals(Some(y(2021)), dao.getLastOperation(bss).map(_.start))
    // Purging from 2021 on should leave a with the 1990 seed and the 2020 operation (2), sample s
    // of operation c + 1 (1) and its analysis (1).
    dao.purgeData(bss, a, y(2021))
    assertEquals(Seq(2L, 1L, 1L), Seq(ops(a), samples(a), analyses))
    assertEquals("B's sample of the same number", 1L, samples(b))
  }

  @Test def purgeAllGoesOnWithoutAnalysesTable(): Unit = {
    fill()
    // purgeAll clears a completely, seed included; the second call uses a bss whose analyses table
    // was never created and must still delete b's sample.
    dao.purgeAll(bss, a)
    assertEquals(Seq(0L, 0L, 0L, 1L), Seq(ops(a), samples(a), analyses, samples(b)))
    dao.purgeAll("h5none", b)
    assertEquals(0L, samples(b))
  }

  @Test def updateSetsTheField(): Unit = {
    val id = dao.insert(op(a, 2020, None), 1).get
    // The column is named by string, so the single count below checks both updates landed on the
    // same row.
    dao.update("statut", 2d, id, a)
    dao.update("datefin", y(2022), id, a)
    assertEquals(1L, count(SQL"select count(*) from qualitometres_points_operations where codequalitometre=$a and codeoperation=$id and statut=2 and datefin=${y(2022).toDate}"))
  }
}
