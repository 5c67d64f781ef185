/*
 * Holds one link between a quality station and a contributor: validity dates, internal reference,
 * contributor type and contact code. Both ids are read as Doubles from codequalitometre and
 * codeintervenant, and both are mandatory. Unlike ContributorLink, parser expects no libelle
 * column and builds no type label.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class QualitometerContributorLink(idQualito: Double,
                                       idContributor: Double,
                                       startDate: Option[DateTime],
                                       endDate: Option[DateTime],
                                       internalReference: Option[String],
                                       contributorType: Option[Int],
                                       contactCode: Option[Int])

object QualitometerContributorLink {
  val parser: RowParser[QualitometerContributorLink] = {
    get[Double]("codequalitometre") ~
    get[Double]("codeintervenant") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("referenceinterne") ~
    get[Option[Int]]("typeintervenant") ~
    get[Option[Int]]("codecontact") map {
      case idQualito ~ idContributor ~ startDate ~ endDate ~ internalReference ~ contributorType ~ contactCode =>
        QualitometerContributorLink(idQualito, idContributor, startDate, endDate, internalReference, contributorType, contactCode)
    }
  }
}
