/*
 * Holds one altimetry reference of a quality station. The columns and field order match the
 * piezometer AltimetrySystem: nature code, validity dates, altitude, altimetric system, production
 * mode and comment. Only the station id is mandatory, and NULLs elsewhere become None.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class QualitometerAltimetrySystem(idQualito: Double,
                                       natureCode: Option[Int],
                                       startDate: Option[DateTime],
                                       endDate: Option[DateTime],
                                       altitude: Option[Double],
                                       altimetrySystem: Option[Int],
                                       productionMode: Option[Int],
                                       comment: Option[String])

object QualitometerAltimetrySystem {
  val parser: RowParser[QualitometerAltimetrySystem] = {
    // The id is read as a Double here, whereas AltimetrySystem reads the same codequalitometre
    // column as an Int.
    get[Double]("codequalitometre") ~
    get[Option[Int]]("codenature") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Double]]("altitude") ~
    get[Option[Int]]("systemealtimetrique") ~
    get[Option[Int]]("modeobtention") ~
    get[Option[String]]("commentaire") map {
      case idQualito ~ natureCode ~ startDate ~ endDate ~ altitude ~ altimetrySystem ~ productionMode ~ comment =>
        QualitometerAltimetrySystem(idQualito, natureCode, startDate, endDate, altitude, altimetrySystem, productionMode, comment)
    }
  }
}
