/*
 * Holds one usage period of an installation: optional start and end dates, usage code and
 * description. parser reads codeinstallation, datedebut, datefin, codeusage and description in
 * that order. A NULL codeinstallation fails the row, and other NULLs become None.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class Usage(installationId: Int,
                 startDate: Option[DateTime],
                 endDate: Option[DateTime],
                 usageCode: Option[Int],
                 descriptive: Option[String])

object Usage {
  val parser: RowParser[Usage] = {
    get[Int]("codeinstallation") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("codeusage") ~
    get[Option[String]]("description") map {
      case installationId ~ startDate ~ endDate ~ usageCode ~ descriptive =>
        Usage(installationId, startDate, endDate, usageCode, descriptive)
    }
  }
}
