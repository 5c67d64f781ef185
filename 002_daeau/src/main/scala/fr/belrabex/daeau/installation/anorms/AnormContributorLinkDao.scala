/*
 * Stores and reads the contributor links of one installation through Anorm on a Play database.
 * Reads join each link to its contributor-type label, while deleteAll and updateAll clear the
 * installation's links, optionally insert new ones, and stamp the installation's update date, all
 * inside one transaction.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.utils.AnormStationUtilDao

import fr.belrabex.daeau.installation.itf.ContributorLinkDao
import fr.belrabex.daeau.installation.model.ContributorLink
import play.api.db.Database

class AnormContributorLinkDao @Inject() (database: Database) extends ContributorLinkDao {

  /**
   * The left join keeps links whose type has no matching label, so their label column comes back
   * null.
   */
  override def get(installationId: Int): Seq[ContributorLink] = database.withConnection { implicit c =>
    SQL"""
          select a.*, b.libelle from lien_installations_intervenants a LEFT JOIN (
            select code, libelle from codes_sandre where champ = 'LIEN_PIEZO_INTERVENANTS.TYPEINTERVENANT'
          ) b on (a.typeintervenant = b.code) WHERE codeinstallation = $installationId
        """.as(ContributorLink.parser.*)
  }

  /**
   * The returned Int comes from the update-date stamp, not from the delete count; if stamping
   * fails, the delete rolls back with it.
   */
  override def deleteAll(installationId: Int, user: String): Int = database.withTransaction { implicit c =>
    deleteAllWithConnection(installationId)
    AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
  }

  /**
   * Deleting before inserting is what makes this a full replacement; an empty links sequence
   * simply clears the installation.
   */
  override def updateAll(installationId: Int, user: String, links: Seq[ContributorLink]): Int = {
    database.withTransaction { implicit c =>
      deleteAllWithConnection(installationId)
      links.map(insert)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  private def insert(link: ContributorLink)(implicit c: Connection): Int = {
    SQL"""INSERT INTO lien_installations_intervenants (codeinstallation, codeintervenant, datedebut, datefin, referenceinterne,
           typeintervenant, codecontact)
        VALUES (
           ${link.installationId},
           ${link.contributorId},
           ${link.startDate.map(_.toDate)},
           ${link.endDate.map(_.toDate)},
           ${link.internalReference},
           ${link.contributorType},
           ${link.contactCode}
        )""".executeUpdate()
  }

  /**
   * Uses the caller's connection so the delete joins the caller's transaction.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int = {
    SQL"""DELETE FROM lien_installations_intervenants WHERE codeinstallation = $installationId""".executeUpdate()
  }
}
