/*
 * Holds one landmark of a quality station: validity dates, height, origin and comment. parser
 * reads the station id as a Double from codequalitometre, then datedebut, datefin, hauteur,
 * origine and commentaires. Only the id is mandatory, and other NULLs give None.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class QualitometerLandmark(idQualito: Double,
                                startDate: Option[DateTime],
                                endDate: Option[DateTime],
                                height: Option[Double],
                                origin: Option[String],
                                comment: Option[String])

object QualitometerLandmark {
  val parser: RowParser[QualitometerLandmark] = {
    get[Double]("codequalitometre") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Double]]("hauteur") ~
    get[Option[String]]("origine") ~
    get[Option[String]]("commentaires") map {
      case idQualito ~ startDate ~ endDate ~ height ~ origin ~ comment =>
        QualitometerLandmark(idQualito, startDate, endDate, height, origin, comment)
    }
  }
}
