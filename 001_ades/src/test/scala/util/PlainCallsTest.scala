/*
 * Covers helpers that need no database. These are the PiezometryUtils label-to-code lookups,
 * ErrorUtil JSON errors and JobParametersUtil.hasDataType, plus the CSV, SCADA and Aquabox line
 * parsers. Each parser is checked against one fixed instant t.
 */
package util

import csv.model.csv.{CSVPiezometryMeasure, CSVPluviometryMeasure}
import csv.model.scada.ScadaMeasure
import fr.belrabex.daeau.job.model.JobParameters
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat.forPattern
import org.junit.Assert._
import org.junit.Test
import play.libs.F.Tuple

import scala.util.Try

class PlainCallsTest {
  private val t = new DateTime(2020, 1, 2, 10, 30)

  @Test def labelsToCodes(): Unit = {
    import PiezometryUtils._
    // Labels must match exactly, so the trailing lower-case or unaccented variant finds no code
    // and maps to empty.
    assertEquals(Seq("0", "1", "1", "2", "2", ""), Seq("Mode d'obtention inconnu", "Côte mesurée", "Valeur mesurée",
      "Côte reconstituée", "Valeur reconstituée", "côte mesurée").map(getObtainingMode(_).getOrElse("")))
    assertEquals(Seq("1", "2", "3", "4", ""), Seq("Donnée brute", "Donnée contrôlée niveau 1", "Donnée contrôlée niveau 2",
      "Donnée interprétée", "Donnee brute").map(getStatus(_).getOrElse("")))
    assertEquals(Seq("1", "2", "3", "4", ""),
      Seq("Correcte", "Incorrecte", "Incertaine", "Non qualifié", "Non qualifie").map(getQualification(_).getOrElse("")))
  }

  @Test def errorsAndJobParameters(): Unit = {
    // With no status argument the error code is 500, and a third argument replaces it.
    assertEquals("""{"error":500}""", ErrorUtil.getJsonError(new LogUtil, "message"))
    assertEquals("""{"error":404}""", ErrorUtil.getJsonError(new LogUtil, "message", 404))
    val params = (types: Option[Seq[String]]) => JobParameters(1, types, None, None, None)
    // hasDataType is true only when dataTypes is present and contains the type; absent dataTypes
    // gives false.
    assertEquals(Seq(true, false, false), Seq(params(Some(Seq("a", "b"))) -> "b", params(Some(Seq("a"))) -> "b",
      params(None) -> "b").map { case (p, ty) => JobParametersUtil.hasDataType(p, ty) })
  }

  @Test def csvMeasuresTakeTheDateWithOrWithoutTheHourCell(): Unit = {
    val cols = Map("date" -> Some(0), "hour" -> Some(1)) ++
      Seq("temperature", "conductivity", "ph", "flow", "sample", "effectiveRain", "etp", "value1", "value2", "value3").map(_ -> None)
    // date cell, hour cell, joined; date cell holding the hour; date cell alone
    for ((line, pattern, withDate, c) <- Seq((Array("02/01/2020", "10:30", "1.5"), "dd/MM/yyyy:HH:mm", false, cols),
      (Array("02/01/2020 10:30", "x", "1.5"), "dd/MM/yyyy HH:mm", true, cols),
      (Array("02/01/2020 10:30", "x", "1.5"), "dd/MM/yyyy HH:mm", false, cols + ("hour" -> None)))) {
      // depth and rain both read column 2, so one column map serves the piezometry and the
      // pluviometry parser. Every case must yield t as both date and datetime, with 1.5 as the
      // value.
      val all = c + ("depth" -> Some(2)) + ("rain" -> Some(2))
      assertEquals(CSVPiezometryMeasure(t, t, Some(1.5)), CSVPiezometryMeasure.toCSVMeasure(line, all, forPattern(pattern), 1, 0, withDate))
      assertEquals(CSVPluviometryMeasure(t, t, Some(1.5)), CSVPluviometryMeasure.toCSVMeasure(line, all, forPattern(pattern), 1, 0, withDate))
    }
  }

  @Test def scadaAndAquaboxMeasures(): Unit = {
    val cols = Seq("date", "hour", "depth", "temperature", "conductivity", "ph", "flow", "sample").zipWithIndex.toMap
    val (dtf, htf) = (forPattern("dd/MM/yyyy"), forPattern("dd/MM/yyyy:HH:mm"))
    // The date pattern gives the day at midnight and the date:hour pattern gives the full instant;
    // the six values follow in column order.
    assertEquals(ScadaMeasure(t.withTimeAtStartOfDay, t, Some(1), Some(2), Some(3), Some(4), Some(5), Some(6)),
      ScadaMeasure.toScadaMeasure(Array("02/01/2020", "10:30", "1", "2", "3", "4", "5", "6"), cols, dtf, htf))
    // a header or short line throws, so the SCADA job skips it
    assertTrue(Try(ScadaMeasure.toScadaMeasure(Array("date", "hour"), cols, dtf, htf)).isFailure)
    // the type code picks the one field set, to factor * cell + offset
    val set = Seq(3, 4, 5, 6, 7, 1).map(ty => ScadaMeasure.toAquaboxMeasure(t, t, Array("x", "3.5"), new Tuple(ty, 1), 2, 1))
      .map(m => Seq(m.depth, m.flow, m.temperature, m.conductivity, m.ph, m.sample).zipWithIndex.collect { case (Some(v), i) => (i, v) })
    // Codes 3 to 7 fill depth, flow, temperature, conductivity and ph in that order, each with 2 *
    // 3.5 + 1 = 8.0. Code 1 fills none of the six fields.
    assertEquals(Seq(0, 1, 2, 3, 4).map(i => Seq((i, 8.0))) :+ Nil, set)
  }
}
