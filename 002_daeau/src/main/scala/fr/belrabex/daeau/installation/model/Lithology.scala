/*
 * Holds one lithology layer of an installation: lithology code, order, thickness and comment.
 * parser reads codeinstallation, codelithologie, ordre, epaisseur and commentaire. Only
 * codeinstallation must be non-null.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class Lithology(installationId: Int,
                     lithologyCode: Option[Int],
                     order: Option[Int],
                     thickness: Option[Double],
                     comment: Option[String])

object Lithology {
  val parser: RowParser[Lithology] = {
    get[Int]("codeinstallation") ~
    get[Option[Int]]("codelithologie") ~
    get[Option[Int]]("ordre") ~
    get[Option[Double]]("epaisseur") ~
    get[Option[String]]("commentaire") map {
      case installationId ~ lithologyCode ~ order ~ thickness ~ comment =>
        Lithology(installationId, lithologyCode, order, thickness, comment)
    }
  }
}
