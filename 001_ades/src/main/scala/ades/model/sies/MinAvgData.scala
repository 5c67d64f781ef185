/*
 * Holds one row of a station's data table, where dataType names the series, together with the
 * parser that reads it. The defaults let a measure be built from date, hour, value and type alone.
 */
package ades.model.sies

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import ades.model.sies.Measure._
import org.joda.time.DateTime

/**
 * A measure of the pz_<bss>_data table; dataType tells its series.
 */
case class MinAvgData(date: DateTime, hour: DateTime, value: Double, dataType: String, continuity: Int = 0,
                      productionMode: String = null, precision: Double = 0, validity: String = null,
                      qualification: String = null, removal: String = null, nature: Option[String] = None) extends Measure

object MinAvgData {
  /**
   * Reads the type and suppression columns in addition to the max-table ones. With Measure's
   * helpers, NULL numbers become 0 and NULL text becomes null. The eleven values are matched in
   * constructor order.
   */
  val parser: RowParser[MinAvgData] = {
    get[DateTime]("datecreation") ~ get[DateTime]("heure") ~ number("valeur") ~ text("type") ~ integer("continuite") ~
      text("modeobtention") ~ number("precision") ~ text("validite") ~ text("qualification") ~ text("suppression") ~
      get[Option[String]]("naturemesure") map {
      case date ~ hour ~ value ~ dataType ~ continuity ~ productionMode ~ precision ~ validity ~ qualification ~ removal ~ nature =>
        MinAvgData(date, hour, value, dataType, continuity, productionMode, precision, validity, qualification, removal, nature)
    }
  }
}
