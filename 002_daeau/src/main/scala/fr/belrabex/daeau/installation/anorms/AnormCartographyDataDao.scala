/*
 * Stores an installation's cartography rows (IGN map, geological map, parcel, section) in
 * lien_installations_info_geo through Anorm. Updates replace everything: all of the installation's
 * rows are deleted, then each given item is inserted, in one transaction, so a failure keeps the
 * old rows. Variants taking a user also stamp the installation's update date in that same
 * transaction.
 */
package fr.belrabex.daeau.installation.anorms

import java.sql.Connection

import anorm._
import fr.belrabex.daeau.installation.itf.CartographyDataDao
import fr.belrabex.daeau.installation.model.CartographyData
import fr.belrabex.utils.AnormStationUtilDao
import javax.inject.Inject
import play.api.db.Database

class AnormCartographyDataDao @Inject()(database: Database) extends CartographyDataDao {
	override def get(installationId: Int): Seq[CartographyData] = database.withConnection { implicit c =>
		SQL"select * FROM lien_installations_info_geo WHERE codeinstallation = $installationId".as(CartographyData.parser.*)
	}

	override def updateAll(installationId: Int, user: String, cartographyDatas: Seq[CartographyData]) = database.withTransaction { implicit c =>
		deleteAllWithConnection(installationId)
		cartographyDatas.map(insert)

		AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
	}

	override def updateAll(installationId: Int, cartographyDatas: Seq[CartographyData]) = database.withTransaction { implicit c =>
		deleteAllWithConnection(installationId)
		// Sums the row counts of the inserts, so three inserted items give 3; deleted rows are not
		// counted.
		cartographyDatas.map(insert).sum
	}

	override def deleteAll(installationId: Int, user: String) = database.withTransaction { implicit c =>
		deleteAllWithConnection(installationId)
		AnormStationUtilDao.setInstallationUpdateDate(installationId, user)
	}

	private def insert(cartographyData: CartographyData)(implicit c: Connection) =
		SQL"""INSERT INTO lien_installations_info_geo (codeinstallation, carteign, cartegeologique, parcelle, section)
        VALUES (
           ${cartographyData.installationId},
           ${cartographyData.ignMap},
           ${cartographyData.geologicalMap},
           ${cartographyData.parcel},
           ${cartographyData.section}
        )""".executeUpdate()

	/**
	 * Uses the caller's implicit connection so the delete joins its open transaction, and returns
	 * the number of rows deleted.
	 */
	override def deleteAllWithConnection(installationId: Int)(implicit c: Connection) =
		SQL"DELETE FROM lien_installations_info_geo WHERE codeinstallation = $installationId".executeUpdate()
}
