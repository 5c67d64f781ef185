package fr.belrabex.daeau

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.TestDb._
import fr.belrabex.daeau.installation.anorms._
import fr.belrabex.daeau.installation.model._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class InstallationDaoTest {
  val id = 900201
  val date = Some(new DateTime(2020, 1, 2, 0, 0))
  exec(SQL"DELETE FROM installations WHERE codeinstallation = $id")
  exec(SQL"INSERT INTO installations (codeinstallation) VALUES ($id)")

  /** updateAll stores the item, get reads it back, and both deletes empty the installation. */
  private def check[T](item: T, get: => Seq[T], updateAll: => Int, deleteAll: => Int, deleteAllWith: Connection => Int): Unit = {
    assertEquals(1, updateAll)
    assertEquals(Seq(item), get)
    assertEquals(1, database.withConnection(deleteAllWith))
    assertEquals(Nil, get)
    updateAll
    assertEquals(1, deleteAll)
    assertEquals(Nil, get)
  }

  @Test def installationDaosGetUpdateAndDelete(): Unit = {
    val aquifers = new AnormAquiferLinkDao()(database)
    val aquifer = AquiferLink(id, 5, Some(1), Some(12.5), Some("a"))
    check[AquiferLink](aquifer, aquifers.get(id), aquifers.updateAll(id, "u", Seq(aquifer)), aquifers.deleteAll(id, "u"), aquifers.deleteAllWithConnection(id)(_))
    val arrangements = new AnormArrangementDao(database)
    val arrangement = Arrangement(id, date, None, Some("d"), Some(1.5), Some(2), Some(3))
    check[Arrangement](arrangement, arrangements.get(id), arrangements.updateAll(id, "u", Seq(arrangement)), arrangements.deleteAll(id, "u"), arrangements.deleteAllWithConnection(id)(_))
    val cartography = new AnormCartographyDataDao(database)
    val data = CartographyData(id, Some("ign"), Some("geo"), Some("p"), Some("s"))
    check[CartographyData](data, cartography.get(id), cartography.updateAll(id, "u", Seq(data)), cartography.deleteAll(id, "u"), cartography.deleteAllWithConnection(id)(_))
    val casings = new AnormCasingDao(database)
    val casing = Casing(id, Some(1), Some(0), Some(10), Some(5), Some(1), Some(9), Some(0.1), Some(0.2), Some(true), Some(3), Some(false), Some(1))
    check[Casing](casing, casings.get(id), casings.updateAll(id, "u", Seq(casing)), casings.deleteAll(id, "u"), casings.deleteAllWithConnection(id)(_))
    val contributors = new AnormContributorLinkDao(database)
    val contributor = ContributorLink(id, 7, date, date, Some("ref"), None, Some(4), None)
    check[ContributorLink](contributor, contributors.get(id), contributors.updateAll(id, "u", Seq(contributor)), contributors.deleteAll(id, "u"), contributors.deleteAllWithConnection(id)(_))
    val lithologies = new AnormLithologyDao(database)
    val lithology = Lithology(id, Some(8), Some(1), Some(2.5), Some("l"))
    check[Lithology](lithology, lithologies.get(id), lithologies.updateAll(id, "u", Seq(lithology)), lithologies.deleteAll(id, "u"), lithologies.deleteAllWithConnection(id)(_))
    val usages = new AnormUsageDao(database)
    val usage = Usage(id, date, None, Some(6), Some("u"))
    check[Usage](usage, usages.get(id), usages.updateAll(id, "u", Seq(usage)), usages.deleteAll(id, "u"), usages.deleteAllWithConnection(id)(_))
  }

  @Test def updateAllReplacesAndAFailingInsertRollsBackItsDelete(): Unit = {
    val usages = new AnormUsageDao(database)
    val kept = Usage(id, None, None, Some(2), None)
    usages.updateAll(id, "u", Seq(Usage(id, None, None, Some(1), None)))
    usages.updateAll(id, "u", Seq(kept))
    assertEquals(Seq(kept), usages.get(id))
    // PostgreSQL refuses a NUL character in a text value, so the second insert fails.
    try { usages.updateAll(id, "u", Seq(kept, kept.copy(descriptive = Some("\u0000")))); fail() } catch { case _: Exception => }
    assertEquals(Seq(kept), usages.get(id))
    usages.deleteAll(id, "u")
  }
}
