package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormArrangementDao
import fr.belrabex.daeau.installation.model.Arrangement

/**
  * Data access object for an arrangement item
  */
@ImplementedBy(classOf[AnormArrangementDao])
trait ArrangementDao {

  /**
    * Get all arrangements of an installation
    *
    * @param installationId : id of the installation
    */
  def get(installationId: Int) : Seq[Arrangement]

  /**
    * Delete all arrangements of an installation
    *
    * @param installationId : id of th installation
    * @param user : user which make the request
    */
  def deleteAll(installationId: Int, user : String) : Int

  /**
    * Update all arrangements of an installation
    *
    * @param installationId : id of the installation
    * @param user : user that make the request
    */
  def updateAll(installationId: Int, user : String,
                arrangements: Seq[Arrangement]): Int

  /**
    * Delete all arrangements of an installation
    *
    * @param installationId : id of the installation
    * @param c : Connection to the database
    */
  def deleteAllWithConnection(installationId: Int)(implicit c: Connection): Int
}
