/*
 * Drives the city-centre integration end to end and reads its results. Building the class starts
 * the helper services and clears the H6 cities. It then writes the data-server files: a full
 * commune with its city hall, and a commune whose centre has a single coordinate. cities inserts
 * the rows and publishes one job for them. It waits for the job's completion and returns that
 * job's logs, which the tests match per city.
 */
package controller

import anorm._
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting.INTEGRATION_CITY_CENTERS
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import support.Services._
import support.TestApp._

class CityControllerTest {
  // started is a lazy val, so the services start only on the first evaluation in the JVM.
  started
  run(SQL"delete from communes where codecommune like ${"H6%"}")
  write("communes/H6001.json", example("communes/75056.json"))
  write("referentiels/H6/mairie-H6001-01.xml", example("referentiels/75/mairie-75056-01.xml"))
  write("communes/H6005.json", """{"centre":{"type":"Point","coordinates":[2.3]}}""")

  def cities(rows: (String, Option[String], Option[Double])*): Seq[(String, String, String)] = {
    for ((code, country, x) <- rows)
      // A projection of 16 is written only when a coordinate is given, so cities without x get
      // null x, y and projection.
      run(SQL"insert into communes (codecommune, codepays, x, y, projection) values ($code, $country, $x, $x, ${x.map(_ => 16)})")
    val id = newId()
    publish(INTEGRATION_CITY_CENTERS, Json.obj("jobExecutionId" -> id))
    assertTrue(awaitCompletion(id))
    jobLogs(id)
  }

  @Test def aCityWithoutCentreGetsItAndItsCityHallContact(): Unit = {
    cities(("H6001", None, None))
    assertEquals(List("2.347,48.859,16,mairie@paris.example,01 23 45 67 89"),
      strings(SQL"select concat_ws(',', x, y, projection, email, telephone) from communes where codecommune = ${"H6001"}"))
  }

  @Test def failuresAreLoggedPerCityAndCountsAtTheEnd(): Unit = {
    val logs = cities(("H6001", None, None), ("H6002", Some("FR"), None), ("H6003", Some("BE"), None), ("H6004", None, Some(1.5)), ("H6005", None, None))
    // Keeps each log line of that city as state plus message cut at the first colon, so the
    // details after it don't matter.
    def of(city: String) = logs.filter(_._3 == city).map(log => log._1 + " " + log._2.takeWhile(_ != ':').trim)
    val hall = "ERROR Error while updating email and phone"
    assertEquals(Seq("ERROR Error fetching insee API with code", hall), of("H6002"))
    assertEquals(Nil, of("H6003"))
    assertEquals(Seq(hall), of("H6004"))
    assertEquals(Seq("ERROR Not enough data in coordinates tab", hall), of("H6005"))
    // The three groups are count, word and fetched/updated; init drops the last, so each fetched
    // line compares equal to its updated line only by count and word.
    val counts = logs.flatMap(log => "(\\d+) city (\\w+) (fetched|updated).*".r.unapplySeq(log._2)).map(_.init)
    assertEquals(4, counts.size)
    assertEquals(counts(0), counts(1))
    assertEquals(counts(2), counts(3))
  }
}
