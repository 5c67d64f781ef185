/*
 * Stores and reads the casing rows of an installation in the tubages_forages table through Anorm.
 * Writes replace a whole set: the rows for the installation are deleted, then each given casing is
 * inserted, in one transaction so that a failure rolls back the delete too. The variants taking a
 * user also record an update date for the installation.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.CasingDao
import fr.belrabex.daeau.installation.model.Casing
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

import javax.inject.Inject

class AnormCasingDao @Inject() (database: Database) extends CasingDao {

  override def get(installationId: Int): Seq[Casing] = database.withConnection { implicit c =>
    SQL"select * FROM tubages_forages WHERE codeinstallation = $installationId".as(Casing.parser.*)
  }

  /**
   * Returns the Int from setInstallationUpdateDate, not a count of inserted rows.
   */
  override def updateAll(installationId: Int, user: String, casings: Seq[Casing]): Int = database.withTransaction { implicit c =>
    deleteAllWithConnection(installationId)
    casings.map(insert)
    AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
  }

  /**
   * Returns the total rows inserted, so an empty list yields 0, and leaves the installation's
   * update date untouched.
   */
  override def updateAll(installationId: Int, casings: Seq[Casing]): Int = database.withTransaction { implicit c =>
    deleteAllWithConnection(installationId)
    casings.map(casing => insert(casing)).sum
  }

  override def deleteAll(installationId: Int, user: String): Int = database.withTransaction { implicit c =>
    deleteAllWithConnection(installationId)
    AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
  }

  /**
   * Runs on the caller's connection so it joins that caller's open transaction.
   */
  private def insert(casing: Casing)(implicit c: Connection): Int = {
    SQL"""INSERT INTO tubages_forages (codeinstallation, ordre, profondeurdebut, profondeurfin, codeaquifere,
            toitaquifere, fondaquifere, diametretubageinterne, diametretubageexterne, crepine, codematerieau, cimentation, numcolonne)
        VALUES (
           ${casing.installationId},
           ${casing.order},
           ${casing.startDepth},
           ${casing.endDepth},
           ${casing.aquiferCode},
           ${casing.aquiferRoof},
           ${casing.aquiferFloor},
           ${casing.internalCasingDiameter},
           ${casing.externalCasingDiameter},
           ${casing.strainers},
           ${casing.materialCode},
           ${casing.cementing},
           ${casing.column}
        )""".executeUpdate()
  }

  /**
   * Takes the connection implicitly so callers can include the delete in their own transaction.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int = {
    SQL"DELETE FROM tubages_forages WHERE codeinstallation = $installationId".executeUpdate()
  }
}
