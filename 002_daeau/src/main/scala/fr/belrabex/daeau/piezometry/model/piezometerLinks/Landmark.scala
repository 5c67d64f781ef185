/*
 * Holds one landmark of a piezometer: validity dates, height, origin and comment. parser reads the
 * id from codequalitometre as an Int, then datedebut, datefin, hauteur, origine and the plural
 * commentaires column. Only the id must be non-null.
 */
package fr.belrabex.daeau.piezometry.model.piezometerLinks

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class Landmark(idPiezo: Int,
                    startDate: Option[DateTime],
                    endDate: Option[DateTime],
                    height: Option[Double],
                    origin: Option[String],
                    comment: Option[String])

object Landmark {
  val parser: RowParser[Landmark] = {
    get[Int]("codequalitometre") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Double]]("hauteur") ~
    get[Option[String]]("origine") ~
    get[Option[String]]("commentaires") map {
      case idPiezo ~ startDate ~ endDate ~ height ~ origin ~ comment =>
        Landmark(idPiezo, startDate, endDate, height, origin, comment)
    }
  }
}
