/*
 * Reads, inserts and deletes rows of the lien_qualito_intervenants table, which links a
 * qualitometer code to contributors. Each method borrows its own connection from the injected Play
 * Database for one statement, so calls share no state and need no order.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.itf.QualitometerContributorDao
import fr.belrabex.daeau.quality.model.QualitometerContributorLink
import play.api.db.Database
import utils.AbstractDao

class AnormQualitometerContributorLinkDao @Inject()(implicit database: Database) extends QualitometerContributorDao {
  override def find(idQualito: Double): Seq[QualitometerContributorLink] = {
    database.withConnection { implicit connection =>
        // The interpolated idQualito is bound as a query parameter, and parser.* yields an empty
        // Seq when no row matches.
        SQL"select * from lien_qualito_intervenants where codequalitometre = $idQualito"
          .as(QualitometerContributorLink.parser.*)
    }
  }

  override def getAll(): Seq[QualitometerContributorLink] = {
    database.withConnection { implicit connection =>
      SQL"select * from lien_qualito_intervenants"
        .as(QualitometerContributorLink.parser.*)
    }
  }
  override def insert(link: QualitometerContributorLink): Int = {
    database.withConnection { implicit connection =>
      // The optional dates are converted with toDate inside the Option, so a missing date is bound
      // as SQL NULL.
      AbstractDao.insert("lien_qualito_intervenants", List("codequalitometre", "codeintervenant",
        "datedebut", "datefin", "referenceinterne", "typeintervenant", "codecontact")).on(
        'codequalitometre -> link.idQualito,
        'codeintervenant -> link.idContributor,
        'datedebut -> link.startDate.map(_.toDate),
        'datefin -> link.endDate.map(_.toDate),
        'referenceinterne -> link.internalReference,
        'typeintervenant -> link.contributorType,
        'codecontact -> link.contactCode).executeUpdate()
    }
  }

  /**
   * Returns how many links were removed, which is 0 when the qualitometer had none.
   */
  override def deleteAll(qualitometerId: Double): Int = {
    database.withConnection { implicit connection =>
      SQL"""DELETE FROM lien_qualito_intervenants WHERE codequalitometre = $qualitometerId"""
        .executeUpdate()
    }
  }

}
