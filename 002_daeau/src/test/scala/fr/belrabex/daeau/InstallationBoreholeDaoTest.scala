/*
 * Tests the borehole DAO against a live database: a full insert, read, update and delete round
 * trip, the aquifer and usage joins, and that insert and update stamp the user and time on the
 * parent installation row. The class body clears and recreates installation 900211 before each
 * test, since JUnit builds a new instance for every test method.
 */
package fr.belrabex.daeau

import anorm._
import fr.belrabex.daeau.TestDb._
import fr.belrabex.daeau.installation.anorms.{AnormAquiferLinkDao, AnormInstallationBoreholeDao, AnormUsageDao}
import fr.belrabex.daeau.installation.model._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class InstallationBoreholeDaoTest {
  val id = 900211
  val dao = new AnormInstallationBoreholeDao(database)
  val borehole = InstallationBorehole(id, Some(new DateTime(2019, 5, 6, 0, 0)), Some(42.5))
  exec(SQL"DELETE FROM installations_forages WHERE codeinstallation = $id")
  exec(SQL"DELETE FROM installations WHERE codeinstallation = $id")
  // Insert and update stamp this parent row, as the second test checks.
  exec(SQL"INSERT INTO installations (codeinstallation) VALUES ($id)")

  @Test def boreholeDao(): Unit = {
    assertEquals(1, dao.insert(borehole))
    assertEquals(Some(borehole), dao.get(id))
    assertTrue(dao.getAll().contains(borehole))
    // Depth is written as 50 and read back as the Double 50.0.
    assertEquals(1, dao.update(borehole.copy(depth = Some(50))))
    assertEquals(Some(50.0), dao.get(id).flatMap(_.depth))
    new AnormAquiferLinkDao()(database).updateAll(id, "u", Seq(AquiferLink(id, 3, None, None, None)))
    new AnormUsageDao(database).updateAll(id, "u", Seq(Usage(id, None, None, Some(4), None)))
    assertTrue(dao.getAllBoreholeAquifers().contains(InstallationBoreholeAquifer(id, 3)))
    assertTrue(dao.getAllBoreholeUsages().contains(InstallationBoreholeUsage(id, Some(4))))
    // Deleting the borehole also drops its usage link, which the next assert checks.
    assertEquals(1, database.withConnection(dao.deleteWithConnection(id)(_)))
    assertFalse(dao.getAllBoreholeUsages().exists(_.id == id))
    assertEquals(1, database.withTransaction(dao.insertWithConnection(borehole)(_)))
    assertEquals(1, dao.delete(id))
    assertEquals(None, dao.get(id))
    new AnormAquiferLinkDao()(database).deleteAll(id, "u")
    new AnormUsageDao(database).deleteAll(id, "u")
  }

  @Test def insertAndUpdateSetTheUpdateDateAndUser(): Unit = {
    // A minute of slack lets a stamp taken slightly earlier than now still count.
    val before = new DateTime().minusMinutes(1).toDate
    def updatedBy(user: String) = count(SQL"select count(*) FROM installations WHERE codeinstallation = $id AND loginmaj = $user AND datemaj > $before")
    dao.insert(borehole, "creator")
    assertEquals(1, updatedBy("creator"))
    dao.update(borehole, "editor")
    assertEquals(1, updatedBy("editor"))
    dao.delete(id)
  }
}
