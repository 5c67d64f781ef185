/*
 * Inserts two Sandre codes under a field name nothing else uses, one with every optional value and
 * one with the defaults. It checks that getAll returns exactly those for that field.
 */
package solviVia.dao

import anorm._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import solviVia.model.SandreCode
import support.Services._
import support.TestApp._

class SandreCodeDaoTest {
  @Test def getAllReturnsTheSandreCodes(): Unit = {
    started
    val date = Some(new DateTime(2020, 1, 2, 3, 4))
    val codes = Set(SandreCode("H6_FIELD", 1, "ONE", Some("c"), date, date), SandreCode("H6_FIELD", 2, "TWO"))
    run(SQL"delete from codes_sandre where champ = ${"H6_FIELD"}")
    // Values go by column position: field, code, name, comment, creation, update date; a None is
    // bound as null.
    for (c <- codes) run(SQL"""insert into codes_sandre values (${c.field}, ${c.code}, ${c.name}, ${c.comment},
      ${c.creation.map(_.toDate)}, ${c.updateDate.map(_.toDate)})""")
    assertEquals(codes, instanceOf[SandreCodeDao].getAll.filter(_.field == "H6_FIELD").toSet)
  }
}
