/*
 * Pairs an installation with an aquifer code. parser needs both codeinstallation and codeaquifere
 * to be non-null.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class InstallationBoreholeAquifer(id: Int, aquiferCode: Int)

object InstallationBoreholeAquifer {
  val parser: RowParser[InstallationBoreholeAquifer] = {
    get[Int]("codeinstallation") ~
    get[Int]("codeaquifere") map {
      case id ~ aquiferCode => InstallationBoreholeAquifer(id, aquiferCode)
    }
  }
}
