/*
 * Stamps an installation's datemaj with the database's now() and its loginmaj with the user, on
 * the caller's connection.
 */
package fr.belrabex.utils

import java.sql.Connection

import anorm._

object AnormStationUtilDao {

  def setInstallationUpdateDate(installationId: Int, user: String)(implicit c: Connection): Int =
    SQL"UPDATE installations SET datemaj = now(), loginmaj = $user WHERE codeinstallation = $installationId".executeUpdate()
}
