/*
 * Reads and writes installations_forages rows, one per installation keyed by codeinstallation. It
 * also lists the aquifer and usage links of installations that have such a row. Public methods
 * open a connection or transaction from the injected Database. The WithConnection variants take
 * the caller's implicit Connection so that they can join a larger transaction. The overloads that
 * take a user also stamp the installation through AnormStationUtilDao.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.installation.itf.InstallationBoreholeDao
import fr.belrabex.daeau.installation.model.{InstallationBorehole, InstallationBoreholeAquifer, InstallationBoreholeUsage}
import fr.belrabex.utils.AnormStationUtilDao
import play.api.db.Database

class AnormInstallationBoreholeDao @Inject()(database: Database) extends InstallationBoreholeDao {

  override def get(id: Int): Option[InstallationBorehole] = database.withConnection { implicit c =>
    // singleOpt gives None when no row has this id.
    SQL"select * FROM installations_forages WHERE codeinstallation = $id".as(InstallationBorehole.parser.singleOpt)
  }

  override def getAll(): Seq[InstallationBorehole] = database.withConnection { implicit c =>
    SQL"select * FROM installations_forages".as(InstallationBorehole.parser.*)
  }

  override def insert(borehole: InstallationBorehole): Int = database.withConnection { implicit c =>
    insertWithConnection(borehole)
  }

  /**
   * An absent drilling date binds SQL NULL. The result is the number of inserted rows.
   */
  override def insertWithConnection(borehole: InstallationBorehole)(implicit c: Connection): Int =
    SQL"""INSERT INTO installations_forages (codeinstallation, dateforage, profondeur)
        VALUES (${borehole.id}, ${borehole.drillingDate.map(_.toDate)}, ${borehole.depth})""".executeUpdate()

  /**
   * One transaction holds both writes, so the borehole row and the installation stamp commit or
   * roll back together. The Int returned is the stamp's row count.
   */
  override def insert(borehole: InstallationBorehole, user: String): Int = database.withTransaction { implicit c =>
    insertWithConnection(borehole)
    AnormStationUtilDao.setInstallationUpdateDate(borehole.id, user)
  }

  override def update(borehole: InstallationBorehole, user: String): Int = database.withTransaction { implicit c =>
    updateBorehole(borehole)
    AnormStationUtilDao.setInstallationUpdateDate(borehole.id, user)
  }

  /**
   * Gets its connection through updateWithConnection and writes no update stamp.
   */
  override def update(borehole: InstallationBorehole): Int = updateWithConnection(borehole)

  override def updateWithConnection(borehole: InstallationBorehole): Int = database.withConnection { implicit c =>
    updateBorehole(borehole)
  }

  /**
   * Sets both columns, so a None clears the stored value. Returns 0 when no row has the id.
   */
  private def updateBorehole(borehole: InstallationBorehole)(implicit c: Connection): Int =
    SQL"""UPDATE installations_forages SET dateforage = ${borehole.drillingDate.map(_.toDate)}, profondeur = ${borehole.depth}
        WHERE codeinstallation = ${borehole.id}""".executeUpdate()

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    deleteWithConnection(id)
  }

  /**
   * The subquery keeps only the links of installations that have a borehole row.
   */
  override def getAllBoreholeAquifers(): Seq[InstallationBoreholeAquifer] = database.withConnection { implicit c =>
    SQL"select * FROM lien_forages_aquifere WHERE codeinstallation IN (select codeinstallation FROM installations_forages)"
      .as(InstallationBoreholeAquifer.parser.*)
  }

  override def getAllBoreholeUsages(): Seq[InstallationBoreholeUsage] = database.withConnection { implicit c =>
    SQL"select * FROM lien_installations_usages WHERE codeinstallation IN (select codeinstallation FROM installations_forages)"
      .as(InstallationBoreholeUsage.parser.*)
  }

  override def deleteWithConnection(installationId: Int)(implicit c: Connection): Int =
    SQL"DELETE FROM installations_forages WHERE codeinstallation = $installationId".executeUpdate()
}
