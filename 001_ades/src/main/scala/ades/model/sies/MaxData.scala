/*
 * Holds one row of a station's max-measure table together with the row parser that builds it.
 */
package ades.model.sies

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ades.model.sies.Measure._
import org.joda.time.DateTime

case class MaxData(date: DateTime, hour: DateTime, value: Double, continuity: Int, productionMode: String,
                   precision: Double, validity: String, qualification: String, nature: Option[String]) extends Measure

object MaxData {
  /**
   * The numbers and text go through Measure's helpers: a NULL valeur, precision or continuite
   * reads as 0, and NULL text reads as null. Only naturemesure stays an Option, which is None when
   * NULL.
   */
  val parser: RowParser[MaxData] = {
    get[DateTime]("datecreation") ~ get[DateTime]("heure") ~ number("valeur") ~ integer("continuite") ~
      text("modeobtention") ~ number("precision") ~ text("validite") ~ text("qualification") ~
      get[Option[String]]("naturemesure") map {
      case date ~ hour ~ value ~ continuity ~ productionMode ~ precision ~ validity ~ qualification ~ nature =>
        MaxData(date, hour, value, continuity, productionMode, precision, validity, qualification, nature)
    }
  }
}
