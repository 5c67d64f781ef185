package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormContributorLinkDao
import fr.belrabex.daeau.installation.model.ContributorLink

/**
  * Data access object for an contributor link
  */
@ImplementedBy(classOf[AnormContributorLinkDao])
trait ContributorLinkDao {

  /**
    * Get all contributor links for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[ContributorLink]

  /**
    * Delete all contributor links for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user: String): Int

  /**
    * Update all contributor links for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for update
    * @param links: Links to insert
    * @return
    */
  def updateAll(installationId: Int, user: String, links: Seq[ContributorLink]): Int

  /**
    * Delete all contributor links for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
