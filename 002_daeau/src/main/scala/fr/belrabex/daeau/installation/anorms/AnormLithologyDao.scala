/*
 * Keeps an installation's lithology layers as rows of lien_forages_lithologies in a Play Database.
 * Reads return every row for one installation code. Writes replace or clear that set inside one
 * transaction, then record the user in the installation's update stamp.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.itf.LithologyDao
import fr.belrabex.daeau.installation.model.Lithology
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormLithologyDao @Inject()(database: Database) extends LithologyDao {

  override def get(installationId: Int): Seq[Lithology] = {
    database.withConnection{ implicit c =>
      SQL"select * FROM lien_forages_lithologies WHERE codeinstallation = $installationId".as(Lithology.parser.*)
    }
  }

  /**
   * The rows are fully replaced: old rows are deleted, then each lithology is inserted on the same
   * transaction connection, so a failed insert also undoes the delete. The Int returned comes from
   * setInstallationUpdateDate, not from the row counts.
   */
  override def updateAll(installationId: Int, user: String, lithologies: Seq[Lithology]): Int = {
    database.withTransaction{ implicit c =>
      deleteAllWithConnection(installationId)
      lithologies.map(l => insert(l))
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  override def deleteAll(installationId: Int, user: String): Int = {
    database.withTransaction{ implicit c =>
      deleteAllWithConnection(installationId)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  private def insert(lithology: Lithology)(implicit c: Connection): Int = {

    SQL"""INSERT INTO lien_forages_lithologies (codeinstallation, codelithologie, ordre, epaisseur, commentaire)
        VALUES (
           ${lithology.installationId},
           ${lithology.lithologyCode},
           ${lithology.order},
           ${lithology.thickness},
           ${lithology.comment}
        )""".executeUpdate()

  }

  /**
   * The caller supplies the connection, so the delete joins the caller's transaction; it returns
   * the number of deleted rows.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int = {
    SQL"DELETE FROM lien_forages_lithologies WHERE codeinstallation = $installationId".executeUpdate()
  }
}
