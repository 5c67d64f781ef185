/*
 * Reads and rewrites an installation's aquifer links in table lien_forages_aquifere through Anorm.
 * updateAll and deleteAll each run one transaction: delete all the installation's rows, insert any
 * new links, then record the installation's update date, whose result they return.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.AquiferLinkDao
import fr.belrabex.daeau.installation.model.AquiferLink
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

class AnormAquiferLinkDao @Inject() (implicit database: Database) extends AquiferLinkDao {

  override def get(installationId : Int): Seq[AquiferLink] = {
    database.withConnection{ implicit c =>
      SQL"""select * FROM lien_forages_aquifere WHERE codeinstallation = $installationId""".as(AquiferLink.parser.*)
    }
  }

  /**
   * Replaces rather than merges, so an empty links leaves the installation with no rows.
   */
  override def updateAll(installationId : Int, user: String, links : Seq[AquiferLink]) : Int = {
    database.withTransaction{ implicit c =>
      deleteAllWithConnection(installationId)
      // map runs only for its side effect, and a failing insert rolls back the delete as well.
      links.map(insert)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  override def deleteAll(installationId: Int, user: String): Int = {
    database.withTransaction{ implicit c =>
      deleteAllWithConnection(installationId)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  /**
   * The row's installation code comes from the link, not from updateAll's argument.
   */
  private def insert(aquifer: AquiferLink)(implicit c: Connection): Int = {
    SQL"""INSERT INTO lien_forages_aquifere (codeinstallation, codeaquifere, numeroordre, profondeur, commentaire)
        VALUES (
           ${aquifer.installationId},
           ${aquifer.aquiferId},
           ${aquifer.order},
           ${aquifer.depth},
           ${aquifer.comment}
        )""".executeUpdate()
  }

  /**
   * Uses the caller's connection so it joins their transaction, and returns the deleted row count.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int = {
    SQL"""DELETE FROM lien_forages_aquifere WHERE codeinstallation = $installationId""".executeUpdate()
  }

}
