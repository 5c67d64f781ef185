/*
 * Keeps an installation's usage periods as rows of lien_installations_usages. It follows the same
 * pattern as the lithology store: reads by installation code, and transactional replace or clear
 * followed by an update stamp.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.itf.UsageDao
import fr.belrabex.daeau.installation.model.Usage
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormUsageDao @Inject()(database: Database) extends UsageDao {

  override def get(installationId: Int): Seq[Usage] = {
    database.withConnection{ implicit c =>
      SQL"select * FROM lien_installations_usages WHERE codeinstallation = $installationId".as(Usage.parser.*)
    }
  }

  /**
   * For example, with two stored usages and three given, two rows are deleted and three inserted.
   * An empty Seq only clears the rows and stamps the installation.
   */
  override def updateAll(installationId: Int, user: String, usages: Seq[Usage]): Int = {
    database.withTransaction{ implicit c =>
      deleteAllWithConnection(installationId)
      usages.map(u => insert(u))
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  override def deleteAll(installationId: Int, user: String): Int = {
    database.withTransaction { implicit c =>
      deleteAllWithConnection(installationId)
      AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
    }
  }

  private def insert(usage: Usage)(implicit c: Connection): Int = {

    // The interpolated values are bound as parameters. Optional dates are converted with toDate,
    // and an absent date is stored as NULL.
    SQL"""INSERT INTO lien_installations_usages (codeinstallation, datedebut, datefin, codeusage, description)
        VALUES (
           ${usage.installationId},
           ${usage.startDate.map(_.toDate)},
           ${usage.endDate.map(_.toDate)},
           ${usage.usageCode},
           ${usage.descriptive}
        )""".executeUpdate()
  }

  /**
   * This delete does not touch the update stamp; the transactional callers set it.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int ={
    SQL"DELETE FROM lien_installations_usages WHERE codeinstallation = $installationId".executeUpdate()
  }
}
