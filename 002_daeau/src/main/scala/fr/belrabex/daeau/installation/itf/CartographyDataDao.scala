package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormCartographyDataDao
import fr.belrabex.daeau.installation.model.CartographyData

/**
  * Data access object for a cartography data
  */
@ImplementedBy(classOf[AnormCartographyDataDao])
trait CartographyDataDao {

  /**
    * Get all cartography data for a given installation
    * @param installationId: Id of the installation
    * @return
    */
  def get(installationId: Int): Seq[CartographyData]

  /**
    * Delete all cartography data for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for deletion
    * @return
    */
  def deleteAll(installationId: Int, user: String): Int

  /**
    * Update all cartography data for a given installation
    * @param installationId: Id of the installation
    * @param user: User asking for update
    * @param cartographyDatas: CartographyDatas to insert
    * @return
    */
  def updateAll(installationId: Int, user: String, cartographyDatas: Seq[CartographyData]): Int

  /**
    * Update all cartography data for a given installation
    * @param installationId: Id of the installation
    * @param cartographyDatas: CartographyDatas to insert
    * @return
    */
  def updateAll(installationId: Int, cartographyDatas: Seq[CartographyData]): Int

  /**
    * Delete all cartography data for a given installation
    * @param installationId: Id of the installation
    * @param c: Connection to the database
    * @return
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int

}
