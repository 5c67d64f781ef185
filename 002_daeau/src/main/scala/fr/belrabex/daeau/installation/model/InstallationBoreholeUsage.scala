/*
 * Pairs an installation with an optional usage code from codeusage; getAllBoreholeUsages maps its
 * rows through parser.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class InstallationBoreholeUsage(id: Int, usageCode: Option[Int])

object InstallationBoreholeUsage {
  val parser: RowParser[InstallationBoreholeUsage] = {
    get[Int]("codeinstallation") ~
    get[Option[Int]]("codeusage") map {
      case id ~ usageCode => InstallationBoreholeUsage(id, usageCode)
    }
  }
}
