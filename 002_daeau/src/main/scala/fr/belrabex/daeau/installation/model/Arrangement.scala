/*
 * Holds one arrangement of an installation, with optional validity dates, description, value,
 * arrangement type and key code. parser reads codeinstallation, datedebut, datefin, description,
 * valeur, typeamenagement and codecle in that order. Only codeinstallation is required: a NULL
 * there fails the row, and NULLs in the others become None.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class Arrangement(installationId: Int,
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       descriptive: Option[String],
                       value: Option[Double],
                       arrangementType: Option[Int],
                       keyCode: Option[Int])

object Arrangement {
  val parser: RowParser[Arrangement] = {
    get[Int]("codeinstallation") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("description") ~
    get[Option[Double]]("valeur") ~
    get[Option[Int]]("typeamenagement") ~
    get[Option[Int]]("codecle") map {
      case installationId ~ startDate ~ endDate ~ descriptive ~ value ~ arrangementType ~ keyCode =>
        Arrangement(installationId, startDate, endDate, descriptive, value, arrangementType, keyCode)
    }
  }
}
