/*
 * Declares lookup, insert, update and delete operations for installation boreholes, plus listings
 * of borehole aquifers and usages; Guice injects AnormInstallationBoreholeDao wherever this trait
 * is requested without an explicit binding.
 */
package fr.belrabex.daeau.installation.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import fr.belrabex.daeau.installation.anorms.AnormInstallationBoreholeDao
import fr.belrabex.daeau.installation.model.{InstallationBorehole, InstallationBoreholeAquifer, InstallationBoreholeUsage}

@ImplementedBy(classOf[AnormInstallationBoreholeDao])
trait InstallationBoreholeDao {
  def get(id: Int) : Option[InstallationBorehole]

  def getAll() : Seq[InstallationBorehole]

  def insert(borehole: InstallationBorehole): Int

  /**
   * Takes the caller's implicit Connection, so the insert runs on whatever connection the caller
   * already holds.
   */
  def insertWithConnection(borehole: InstallationBorehole)(implicit c: Connection): Int

  def insert(borehole: InstallationBorehole, user : String): Int

  def update(borehole: InstallationBorehole, user : String) : Int

  def update(borehole: InstallationBorehole) : Int

  def updateWithConnection(borehole: InstallationBorehole): Int

  def delete(id: Int) : Int

  def getAllBoreholeAquifers(): Seq[InstallationBoreholeAquifer]

  def getAllBoreholeUsages(): Seq[InstallationBoreholeUsage]

  /**
   * Unlike delete, this is keyed by an installation id and runs on the caller's implicit
   * Connection.
   */
  def deleteWithConnection(installationId: Int)(implicit c: Connection) : Int
}
