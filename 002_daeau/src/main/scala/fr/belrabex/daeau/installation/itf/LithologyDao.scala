package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormLithologyDao
import fr.belrabex.daeau.installation.model.Lithology

/**
  * Data access object for a lithology item
  */
@ImplementedBy(classOf[AnormLithologyDao])
trait LithologyDao {

  /**
    * Get all lithologies for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[Lithology]

  /**
    * Delete all lithologies for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user:String): Int

  /**
    * Update all lithologies for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for update
    * @param lithologies: Lithologies to insert
    * @return
    */
  def updateAll(installationId: Int, user:String, lithologies: Seq[Lithology]): Int

  /**
    * Delete all lithologies for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
