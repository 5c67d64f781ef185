/*
 * Tests the qualitometer DAOs against a live database. Altimetry systems, landmarks, contributor
 * links, water masses and water-mass links are written for qualitometer 900221 and read back. The
 * other tests pin what find gives for an unknown id, and that repeated inserts keep the first row.
 * The class body runs before each test and empties the link tables for that id and the water mass
 * of that code.
 */
package fr.belrabex.daeau

import anorm._
import fr.belrabex.daeau.TestDb._
import fr.belrabex.daeau.piezometry.model.piezometerLinks.{AltimetrySystem, Landmark}
import fr.belrabex.daeau.quality.anorms._
import fr.belrabex.daeau.quality.model._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class QualityDaoTest {
  val id = 900221
  val code = "TEST900221"
  val date = Some(new DateTime(2018, 3, 4, 0, 0))
  /**
   * Declared implicit for the DAOs built below without arguments.
   */
  implicit val db = database
  for (table <- Seq("systemes_altimetriques_qualito", "reperes_qualito", "lien_qualito_intervenants", "lien_qualito_masse_eau"))
    // #$table splices the name into the SQL text, since Anorm binds only values as parameters.
    exec(SQL"DELETE FROM #$table WHERE codequalitometre = $id")
  exec(SQL"DELETE FROM masses_eaux WHERE code_me = $code")

  @Test def qualityDaos(): Unit = {
    val altimetries = new AnormAltimetrySystemQualitometerDao
    altimetries.insert(Seq(AltimetrySystem(id, Some(1), date, None, Some(120.5), Some(2), Some(3), Some("c"))))
    // find wraps the rows in an Option of List, while get gives them as the quality model's own
    // type.
    assertEquals(Some(List(AltimetrySystem(id, Some(1), date, None, Some(120.5), Some(2), Some(3), Some("c")))), altimetries.find(id))
    assertEquals(Seq(QualitometerAltimetrySystem(id, Some(1), date, None, Some(120.5), Some(2), Some(3), Some("c"))), altimetries.get(id))
    val landmarks = new AnormLandmarkQualitometerDao
    landmarks.insert(Seq(Landmark(id, date, None, Some(1.2), Some("o"), Some("c"))))
    assertEquals(Some(List(Landmark(id, date, None, Some(1.2), Some("o"), Some("c")))), landmarks.find(id))
    assertEquals(Seq(QualitometerLandmark(id, date, None, Some(1.2), Some("o"), Some("c"))), landmarks.get(id))
    val contributors = new AnormQualitometerContributorLinkDao
    val contributor = QualitometerContributorLink(id, 7, date, None, Some("r"), Some(1), Some(2))
    assertEquals(1, contributors.insert(contributor))
    assertEquals(Seq(contributor), contributors.find(id))
    assertTrue(contributors.getAll().contains(contributor))
    assertEquals(1, contributors.deleteAll(id))
    val waterMasses = new AnormWaterMassDao
    waterMasses.insert(WaterMass(code, Some("EU"), Some("name"), None))
    assertEquals(Some(WaterMass(code, Some("EU"), Some("name"), None)), waterMasses.find(code))
    val links = new AnormWaterMassLinkQualitometerDao
    links.insert(id, code)
    assertEquals(Some(WaterMassLinkQualitometer(id, code)), links.find(id))
    assertEquals(Seq(WaterMassLinkQualitometer(id, code)), links.getByWatermass(code))
    // With a second code for the same id, find still returns a row for that id. The 0 is
    // assertEquals' delta, so the ids are compared as numbers.
    links.insert(id, code + "B")
    assertEquals(id, links.find(id).get.idQualito, 0)
  }

  @Test def findOnAnUnknownIdGivesNothing(): Unit = {
    assertEquals(None, new AnormWaterMassDao().find(code))
    assertEquals(None, new AnormWaterMassLinkQualitometerDao().find(id))
    assertEquals(Nil, new AnormQualitometerContributorLinkDao().find(id))
    // For these two DAOs an unknown id gives Some of an empty list rather than None.
    assertEquals(Some(Nil), new AnormAltimetrySystemQualitometerDao().find(id))
    assertEquals(Some(Nil), new AnormLandmarkQualitometerDao().find(id))
  }

  @Test def aWaterMassIsInsertedOnce(): Unit = {
    val waterMasses = new AnormWaterMassDao
    waterMasses.insert(WaterMass(code, None, Some("first"), None))
    waterMasses.insert(WaterMass(code, None, Some("second"), None))
    // With the same code twice, the row keeps the name first, so insert neither overwrites nor
    // fails.
    assertEquals(Some("first"), waterMasses.find(code).flatMap(_.name))
  }

  @Test def aWaterMassLinkIsNotInsertedTwice(): Unit = {
    val links = new AnormWaterMassLinkQualitometerDao
    links.insert(id, code)
    links.insert(id, code)
    assertEquals(1, links.getByWatermass(code).size)
  }
}
