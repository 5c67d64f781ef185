/*
 * Runs the ADES SIQ and SIES jobs end to end against the started test application. Each test
 * publishes a job message, waits for it to complete, then checks the rows the job wrote. JUnit
 * builds a new instance for each test, so the constructor setup runs every time. It writes one
 * sample XML per station code, altered per case, removes the rows and tables those codes and the
 * test contributor left behind, and seeds reference landmarks and altimetries. Helpers turn query
 * results into comma-joined strings for compact assertions.
 */
package ades

import anorm._
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting._
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import support.Services._
import support.TestApp._
import util.MeasureUtil

class AdesJobsTest {
  /**
   * Eleven codes, each "H6" plus a letter code plus "000001", for example H6A1000001. The pattern
   * binding keeps the whole list and also names each code.
   */
  val codes @ Seq(a1, a2, a3, a4, a5, b1, b2, b3, c1, e1, m1) = Seq("A1", "A2", "A3", "A4", "A5", "B1", "B2", "B3", "C1", "E1", "M1").map("H6" + _ + "000001")
  /**
   * d2000 and d2010 are midnight on the first of January, used as bounds of the reference periods.
   */
  val (sandre, siret, (d2000, d2010)) = ("H6SANDRE1", "H6SIRET1", (new DateTime(2000, 1, 1, 0, 0), new DateTime(2010, 1, 1, 0, 0)))
  started
  for (code <- codes) {
    // Every station gets the same example document with its contributor codes swapped for the
    // test's SANDRE and SIRET values, so contributor lookups hit the rows cleaned below.
    val xml = example("ades/07548X0009.xml").replace("18350001", sandre).replace("77567227224553", siret)
      .replaceFirst("<CdStatutAna>2", "<CdStatutAna>4") // the statuses of the first sample differ
      .replace("<CdStatutAna>3", s"<CdStatutAna>${if (code == a5) 2 else 3}") // a5's second operation gets status 2
    write(s"ades/$code.xml", if (code == a2) xml.replace("<Support><CdSupport>3</CdSupport></Support>", "") else xml) // a2's have no support
    // The sample tables are cleared by the numeric id of any qualitometer with the code. This must
    // happen before the station rows are deleted just below, or the id could no longer be found.
    for (id <- strings(SQL"select id::text from station_qualitometers where code = $code");
         table <- Seq("qualitometres_points_operations", "prelevements", "prelevements_finalites", "prelevements_echantillons"))
      run(SQL"delete from #$table where codequalitometre = ${id.toInt}")
    for (table <- Seq("qualitometers", "piezometers", "piezometer_landmarks", "piezometer_altimetry"))
      run(SQL"delete from #${"station_" + table} where code = $code")
    // Dropping the per-station analyses and measure tables makes each run recreate them.
    run(SQL"drop table if exists #${"analyses_" + code}, #${"pz_" + code}")
  }
  // Removes contributors matching either code, so the contributor counts asserted later start from
  // zero.
  run(SQL"delete from intervenants where codesandre = $sandre or siret = $siret")
  /**
   * Inserts a reference period by column position: code, start, optional end, then the value.
   */
  def reference(table: String, code: String, start: DateTime, end: Option[DateTime], value: Double): Unit =
    run(SQL"insert into #${"station_piezometer_" + table} values ($code, ${start.toDate}, ${end.map(_.toDate)}, $value)")
  // b1 and b2 get both a landmark and an altimetry system, b3 gets only a landmark, and c1 gets
  // neither; the SIES tests rely on this split.
  for (code <- Seq(b1, b2)) { reference("landmarks", code, d2000, None, 0.5); reference("altimetry", code, d2000, None, 100) }
  reference("landmarks", b3, d2000, None, 0.5)

  /**
   * Publishes a job for the routing key and data type, with each code suffixed "/F". The test
   * fails unless the job completes, and the job's execution id is returned.
   */
  def job(key: String, types: String, codes: String*): Long = {
    val id = newId()
    publish(key, Json.obj("jobExecutionId" -> id, "dataTypes" -> Seq(types), "parameters" -> codes.map(_ + "/F")))
    assertTrue(awaitCompletion(id))
    id
  }
  /**
   * Finds the qualitometer through its code and joins the chosen columns per row. concat_ws drops
   * NULL columns, so "2,$lab" from four columns means the last two were NULL. Sorting on the
   * joined text fixes the list order.
   */
  def rows(columns: String, table: String, code: String) = strings(SQL"""select concat_ws(',', #$columns) from #$table
    where codequalitometre = (select id from station_qualitometers where code = $code) order by 1""")
  /**
   * Rounding to three places turns -5.4 into "-5.400". A NULL nature is dropped, leaving three
   * fields instead of four.
   */
  def measures(code: String) = strings(SQL"""select concat_ws(',', datecreation, round(valeur::numeric, 3), continuite, naturemesure)
    from #${"pz_" + code} order by 1""")

  /**
   * The first operation of each station has exactly one of statut and qualification NULL. The
   * second takes status 3, or 2 for a5, whose file was altered.
   */
  @Test def siqIntegratesTheSamplesOfNewStationsEachOperationWithItsOwnStatus(): Unit = {
    val id = job(INTEGRATION_ADES_SIQ, "DATA_INTEGRATION", a1, a5)
    assertEquals(1L, count(SQL"select count(*) from station_qualitometers where code = $a1 and jobexecutionid = $id"))
    for ((code, status) <- Seq((a1, 3), (a5, 2))) assertEquals(List("2020-03-04 00:00:00,1", s"2021-06-10 00:00:00,$status,1"),
      rows("datedebut, statut, qualification", "qualitometres_points_operations", code))
    // Reads the lab's id as a number so it can be compared with codelaboprincipal in the expected
    // rows.
    val lab = count(SQL"select codeintervenant::bigint from intervenants where siret = $siret")
    assertEquals(List(s"1,$lab,2,23", s"2,$lab"),
      rows("numprelevement, codelaboprincipal, codelieuprincipal, codefractionprincipal", "prelevements", a1))
    assertEquals(List("1,1"), rows("numprelevement, codefinalite", "prelevements_finalites", a1))
    for (code <- Seq(a1, a5)) assertEquals(List("1,1,E1"), rows("numprelevement, numechantillon, reference", "prelevements_echantillons", code))
    assertEquals(List("1,1301,11.2", "1,1340,12.5", "2,1340,9.8"), rows("numprelevement, codeparametre, resultat", "analyses_" + a1, a1))
    // Both stations carry the same SANDRE code, yet only one contributor row has it, so the second
    // lookup reused the first row.
    assertEquals(1L, count(SQL"select count(*) from intervenants where codesandre = $sandre"))
  }

  @Test def siqFullIntegrationClearsARerunAddsNothingAStationIntegrationRecreates(): Unit = {
    // The operation seeded here carries job id 0; the full integration must remove it, since only
    // the full job's id remains afterwards.
    val q = count(SQL"insert into station_qualitometers (code) values ($a2) returning id")
    run(SQL"""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, jobexecutionid)
      values ($q, 1, ${d2010.toDate}, 0)""")
    val full = job(INTEGRATION_ADES_SIQ, "DATA_FULL_INTEGRATION", a2)
    // The later plain integration adds no operation, so both remaining rows still carry the full
    // job's id.
    job(INTEGRATION_ADES_SIQ, "DATA_INTEGRATION", a2)
    assertEquals(List(full, full).map(_.toString), rows("jobexecutionid", "qualitometres_points_operations", a2))
    assertEquals(3L, count(SQL"select count(*) from #${"analyses_" + a2}"))
    // Exactly two contributor rows match either code after both runs, so the rerun created none.
    assertEquals(2L, count(SQL"select count(*) from intervenants where codesandre = $sandre or siret = $siret"))
    val old = count(SQL"insert into station_qualitometers (code) values ($a3) returning id")
    // A station integration on an existing qualitometer logs only this update and gives the
    // station a new id.
    assertEquals(Seq(("INFO", "Station updated", a3)), jobLogs(job(INTEGRATION_ADES_SIQ, "STATION_INTEGRATION", a3)))
    assertNotEquals(old, count(SQL"select id from station_qualitometers where code = $a3"))
  }

  @Test def siqLogsAFailingCallAndGoesOnWithTheNextStation(): Unit = {
    // Writing an unclosed root element makes e1's file unreadable.
    write(s"ades/$e1.xml", "<Document>")
    val id = job(INTEGRATION_ADES_SIQ, "DATA_INTEGRATION", e1, a4)
    assertEquals(List("ERROR Exception ", "WARNING No samples"),
      jobLogs(id).filter(log => log._3 == e1 && log._1.matches("ERROR|WARNING")).map(log => log._1 + " " + log._2.take(10)))
    // Exactly one of the two stations ends up marked with this job's id.
    assertEquals(List(s"$id"), strings(SQL"select jobexecutionid::text from station_qualitometers where code in ($e1, $a4) and jobexecutionid is not null"))
  }

  @Test def siesStoresTheChroniclesAsNgfLevels(): Unit = {
    val id = job(INTEGRATION_ADES_SIES, "DATA_INTEGRATION", b1)
    // b1 ends with two measures, and the second has no nature because concat_ws drops its NULL.
    assertEquals(List("2021-01-01 00:00:00,-5.000,1,N", "2021-01-02 00:00:00,-5.400,0"), measures(b1))
    assertEquals(1L, count(SQL"select count(*) from station_piezometers where code = $b1 and jobexecutionid = $id"))
  }

  @Test def siesRerunStartsAtTheLastMeasureAndAStationWithoutReferencesIsWarned(): Unit = {
    job(INTEGRATION_ADES_SIES, "DATA_INTEGRATION", b2)
    // The rerun on b2 integrates a single chronicle and still leaves only two measures.
    assertTrue(jobLogs(job(INTEGRATION_ADES_SIES, "DATA_INTEGRATION", b2)).contains(("INFO", "Integrating 1 chronicles", b2)))
    assertEquals(2, measures(b2).size)
    assertTrue(jobLogs(job(INTEGRATION_ADES_SIES, "DATA_INTEGRATION", c1)).contains(("WARNING", "No altimetry system and landmarks", c1)))
    assertEquals(Nil, measures(c1))
    // b3 has a landmark but no altimetry system.
    val one = job(INTEGRATION_ADES_SIES, "DATA_INTEGRATION", b3) // a landmark but no altimetry system: the job must still end
    assertEquals(1L, count(SQL"select count(*) from station_piezometers where code = $b3 and jobexecutionid = $one"))
  }

  /**
   * Seeds m1 with two successive landmarks and one open-ended altimetry, then reads them back
   * through MeasureUtil by start, end and value.
   */
  @Test def measureUtilReadsTheLandmarksAndAltimetriesOfTheStationService(): Unit = {
    reference("landmarks", m1, d2000, Some(d2010), 0.5)
    reference("landmarks", m1, d2010, None, 0.7)
    reference("altimetry", m1, d2010, None, 101)
    val measureUtil = instanceOf[MeasureUtil]
    // Compared as a Set, because the order of the landmarks is not asserted.
    assertEquals(Set((d2000, Some(d2010), 0.5), (d2010, None, 0.7)), measureUtil.getLandmarks(m1).map(l => (l.startDate, l.endDate, l.height)).toSet)
    assertEquals(Seq((d2010, None, 101.0)), measureUtil.getAltimetries(m1).map(a => (a.startDate, a.endDate, a.altitude)))
  }
}
