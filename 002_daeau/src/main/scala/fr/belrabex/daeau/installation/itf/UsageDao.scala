package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormUsageDao
import fr.belrabex.daeau.installation.model.Usage

/**
  * Data access object for an usage item
  */
@ImplementedBy(classOf[AnormUsageDao])
trait UsageDao {

  /**
    * Get all usages for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[Usage]

  /**
    * Update all usages for a given installation
    * @param installationId: Id of the installation
    * @param user: user asking for update
    * @param usages: Usages to insert
    * @return
    */
  def updateAll(installationId: Int, user: String, usages:Seq[Usage]): Int

  /**
    * Delete all usages for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user:String): Int

  /**
    * Delete all usages for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
