package fr.belrabex.daeau.installation.anorms

import java.sql.Connection
import javax.inject.Inject

import fr.belrabex.daeau.installation.itf.ArrangementDao
import fr.belrabex.daeau.installation.model.Arrangement
import fr.belrabex.utils.AnormStationUtilDao._
import anorm._
import play.api.db.Database

class AnormArrangementDao @Inject()(database: Database) extends ArrangementDao {

  /**
    * Get the arrangements of an installation from the database
    * @return a list of arrangements
    */
  override def get(installationId: Int): Seq[Arrangement] = database.withConnection { implicit c =>
    SQL"select * FROM lien_installations_amenagements WHERE codeinstallation = $installationId".as(Arrangement.parser.*)
  }

  /**
    * Insert a new arrangement in the database
    * @param arrangement arrangement to insert
    * @param c connection
    * @return 1 if successful
    */
  private def insert(arrangement: Arrangement)(implicit c: Connection): Int = {
    SQL"""INSERT INTO lien_installations_amenagements (codeinstallation, datedebut, datefin, description, valeur, typeamenagement, codecle)
        VALUES (
           ${arrangement.installationId},
           ${arrangement.startDate.map(date => date.toDate)},
           ${arrangement.endDate.map(date => date.toDate)},
           ${arrangement.descriptive},
           ${arrangement.value},
           ${arrangement.arrangementType},
           ${arrangement.keyCode}
        )""".executeUpdate()
  }

  /**
    * Replace all arrangements of an installation in the database
    * @param arrangements list of arrangement to insert
    */
  override def updateAll(installationId: Int, user: String, arrangements: Seq[Arrangement]): Int = database.withTransaction {
    implicit c =>
      // Deleting first makes this a replacement rather than an append, and an empty list leaves
      // the installation with no arrangements. Any failing insert rolls back the delete too.
      deleteAllWithConnection(installationId)
      arrangements.map(insert)
      // The returned count comes from the update-date call, not from the inserts.
      setInstallationUpdateDate(installationId, user)
  }

  /**
    * Remove all arrangements of an installation from the database
    */
  override def deleteAll(installationId: Int, user: String): Int = database.withTransaction { implicit c =>
    deleteAllWithConnection(installationId)
    setInstallationUpdateDate(installationId, user)
  }

  /**
   * Runs on the caller's connection so it joins the caller's transaction. Returns the number of
   * deleted rows, zero when none match.
   */
  override def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int =
    SQL"DELETE FROM lien_installations_amenagements WHERE codeinstallation = $installationId".executeUpdate()

}
