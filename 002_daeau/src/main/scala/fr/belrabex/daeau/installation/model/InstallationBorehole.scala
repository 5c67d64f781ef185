/*
 * Holds one installations_forages row: the installation id with an optional drilling date and
 * depth. AnormInstallationBoreholeDao maps its get and getAll results through parser.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class InstallationBorehole(id: Int,
                                drillingDate: Option[DateTime],
                                depth: Option[Double])

object InstallationBorehole {
  val parser: RowParser[InstallationBorehole] = {
    get[Int]("codeinstallation") ~
    get[Option[DateTime]]("dateforage") ~
    get[Option[Double]]("profondeur") map {
      case id ~ drillingDate ~ depth => InstallationBorehole(id, drillingDate, depth)
    }
  }
}
