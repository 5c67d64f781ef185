package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormCasingDao
import fr.belrabex.daeau.installation.model.Casing

/**
  * Data access object for a casing item
  */
@ImplementedBy(classOf[AnormCasingDao])
trait CasingDao {

  /**
    * Get all casings for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[Casing]

  /**
    * Delete all casings for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user: String): Int

  /**
    * Update all casings for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for update
    * @param casings: Casings to insert
    * @return
    */
  def updateAll(installationId: Int, user: String, casings: Seq[Casing]): Int

  /**
    * Update all casings for a given installation
    * @param installationId: Id of the installation
    * @param casings: Casings to insert
    * @return
    */
  def updateAll(installationId: Int, casings: Seq[Casing]): Int

  /**
    * Delete all casings for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
