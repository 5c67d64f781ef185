/*
 * Holds an installation's map references, parcel and section, all as optional text. parser reads
 * codeinstallation, carteign, cartegeologique, parcelle and section. A NULL codeinstallation fails
 * the row, and other NULLs become None.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class CartographyData(installationId: Int,
                           ignMap: Option[String],
                           geologicalMap: Option[String],
                           parcel: Option[String],
                           section: Option[String])

object CartographyData {
  val parser: RowParser[CartographyData] = {
    get[Int]("codeinstallation") ~
    get[Option[String]]("carteign") ~
    get[Option[String]]("cartegeologique") ~
    get[Option[String]]("parcelle") ~
    get[Option[String]]("section") map {
      case installationId ~ ignMap ~ geologicalMap ~ parcel ~ section =>
        CartographyData(installationId, ignMap, geologicalMap, parcel, section)
    }
  }
}
