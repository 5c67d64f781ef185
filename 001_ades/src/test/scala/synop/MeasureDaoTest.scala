/*
 * Runs the measure DAO against table pluvio_905170, which is dropped first so that getLastMeasure
 * starts at None. Three measures are inserted at distinct instants, and deleteAllMeasure must then
 * leave the table empty again.
 */
package synop

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import support.TestApp._
import synop.dao.MeasureDao
import synop.domain.SynopMeasureInput
import synop.model.Measure

class MeasureDaoTest {

  @Test def insertThenLastMeasureThenDeleteAll(): Unit = {
    val (dao, id, t) = (instanceOf[MeasureDao], 905170, new DateTime(2020, 1, 2, 14, 30, 12))
    exec(s"drop table if exists pluvio_$id")
    assertEquals(None, dao.getLastMeasure(id))
    assertEquals(Some(1), dao.insertMeasure(SynopMeasureInput(t, Some(1.5)), id))
    dao.insertMeasure(SynopMeasureInput(t.withHourOfDay(9), Some(0.5)), id)
    dao.insertMeasure(SynopMeasureInput(t.minusDays(1).withHourOfDay(23), None), id)
    // A second insert at the first instant yields None, and the later check shows that the stored
    // 1.5 was kept.
    assertEquals(None, dao.insertMeasure(SynopMeasureInput(t, Some(9)), id))
    // the day at midnight, the time of day on 30/12/2000
    assertEquals(Some(Measure(t.withTimeAtStartOfDay, t.withDate(2000, 12, 30), Some(1.5), 0, "A", 0)), dao.getLastMeasure(id))
    dao.deleteAllMeasure(id)
    assertEquals(None, dao.getLastMeasure(id))
  }
}
