/*
 * Holds one altimetry reference of a piezometer: nature code, validity dates, altitude, altimetric
 * system, production mode and comment. parser takes the piezometer id from codequalitometre as an
 * Int. It reads the rest from codenature, datedebut, datefin, altitude, systemealtimetrique,
 * modeobtention and commentaire. Only the id is mandatory, and NULLs elsewhere give None.
 */
package fr.belrabex.daeau.piezometry.model.piezometerLinks

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class AltimetrySystem(idPiezo: Int,
                           natureCode: Option[Int],
                           startDate: Option[DateTime],
                           endDate: Option[DateTime],
                           altitude: Option[Double],
                           altimetrySystem: Option[Int],
                           productionMode: Option[Int],
                           comment: Option[String])

object AltimetrySystem {
  val parser: RowParser[AltimetrySystem] = {
    get[Int]("codequalitometre") ~
    get[Option[Int]]("codenature") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Double]]("altitude") ~
    get[Option[Int]]("systemealtimetrique") ~
    get[Option[Int]]("modeobtention") ~
    get[Option[String]]("commentaire") map {
      case idPiezo ~ natureCode ~ startDate ~ endDate ~ altitude ~ altimetrySystem ~ productionMode ~ comment =>
        AltimetrySystem(idPiezo, natureCode, startDate, endDate, altitude, altimetrySystem, productionMode, comment)
    }
  }
}
