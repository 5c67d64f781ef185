/*
 * Holds one link between an installation and a contributor. It carries validity dates, an internal
 * reference, a contributor type, a contact code and the type's label. parser reads contributorId
 * as a Double and takes contributorTypeName from a libelle column. Queries that use this parser
 * must return that column beside the link columns.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class ContributorLink(installationId: Int,
                           contributorId: Double,
                           startDate: Option[DateTime],
                           endDate: Option[DateTime],
                           internalReference: Option[String],
                           contributorType: Option[Int],
                           contactCode: Option[Int],
                           contributorTypeName: Option[String])

object ContributorLink {
  val parser: RowParser[ContributorLink] = {
    get[Int]("codeinstallation") ~
    get[Double]("codeintervenant") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("referenceinterne") ~
    get[Option[Int]]("typeintervenant") ~
    get[Option[Int]]("codecontact") ~
    get[Option[String]]("libelle") map {
      case installationId ~ contributorId ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode ~ name =>
        ContributorLink(installationId, contributorId, startDate, endDate, internalReference, contributorType, contactCode, name)
    }
  }
}
