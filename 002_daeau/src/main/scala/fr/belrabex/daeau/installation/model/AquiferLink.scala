/*
 * Holds one link between an installation and an aquifer. parser maps codeinstallation,
 * codeaquifere, numeroordre, profondeur and commentaire in field order. A NULL in either id fails
 * the row, while a NULL elsewhere gives None.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class AquiferLink(installationId: Int,
                       aquiferId: Int,
                       order: Option[Int],
                       depth: Option[Double],
                       comment: Option[String])

object AquiferLink {
  val parser: RowParser[AquiferLink] = {
    get[Int]("codeinstallation") ~
    get[Int]("codeaquifere") ~
    get[Option[Int]]("numeroordre") ~
    get[Option[Double]]("profondeur") ~
    get[Option[String]]("commentaire") map {
      case installationId ~ aquiferId ~ order ~ depth ~ comment =>
        AquiferLink(installationId, aquiferId, order, depth, comment)
    }
  }
}
