package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormAquiferLinkDao
import fr.belrabex.daeau.installation.model.AquiferLink

/**
  * Data access object for an aquifer link
  */
@ImplementedBy(classOf[AnormAquiferLinkDao])
trait AquiferLinkDao {

  /**
    * Get all aquifer links for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[AquiferLink]

  /**
    * Delete all aquifer links for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user: String): Int

  /**
    * Update all aquifer links for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for update
    * @param links: Links to insert
    * @return
    */
  def updateAll(installationId: Int, user: String, links: Seq[AquiferLink]): Int

  /**
    * Delete all aquifer links for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
