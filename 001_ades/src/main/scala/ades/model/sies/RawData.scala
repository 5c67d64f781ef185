/*
 * Holds one row of a station's raw measure table together with its parser.
 */
package ades.model.sies

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ades.model.sies.Measure._
import org.joda.time.DateTime

case class RawData(date: DateTime, hour: DateTime, value: Double, continuity: Int, productionMode: String,
                   precision: Double, validity: String, qualification: String) extends Measure

object RawData {
  /**
   * Reads the eight Measure columns by name and no naturemesure. Measure's helpers turn NULL
   * numbers into 0 and NULL text into null.
   */
  val parser: RowParser[RawData] = {
    get[DateTime]("datecreation") ~ get[DateTime]("heure") ~ number("valeur") ~ integer("continuite") ~
      text("modeobtention") ~ number("precision") ~ text("validite") ~ text("qualification") map {
      case date ~ hour ~ value ~ continuity ~ productionMode ~ precision ~ validity ~ qualification =>
        RawData(date, hour, value, continuity, productionMode, precision, validity, qualification)
    }
  }
}
