/*
 * Holds one casing section of an installation's borehole. It records order, start and end depths,
 * the aquifer crossed with its roof and floor, and the inner and outer diameters. It also has
 * strainer and cementing flags, a material code and a column number. parser reads thirteen
 * columns, and only codeinstallation must be non-null.
 */
package fr.belrabex.daeau.installation.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class Casing(installationId: Int,
                  order: Option[Int],
                  startDepth: Option[Double],
                  endDepth: Option[Double],
                  aquiferCode: Option[Int],
                  aquiferRoof: Option[Double],
                  aquiferFloor: Option[Double],
                  internalCasingDiameter: Option[Double],
                  externalCasingDiameter: Option[Double],
                  strainers: Option[Boolean],
                  materialCode: Option[Int],
                  cementing: Option[Boolean],
                  column: Option[Int])

object Casing {
  val parser: RowParser[Casing] = {
    get[Int]("codeinstallation") ~
    get[Option[Int]]("ordre") ~
    get[Option[Double]]("profondeurdebut") ~
    get[Option[Double]]("profondeurfin") ~
    get[Option[Int]]("codeaquifere") ~
    get[Option[Double]]("toitaquifere") ~
    get[Option[Double]]("fondaquifere") ~
    get[Option[Double]]("diametretubageinterne") ~
    get[Option[Double]]("diametretubageexterne") ~
    get[Option[Boolean]]("crepine") ~
    get[Option[Int]]("codematerieau") ~
    get[Option[Boolean]]("cimentation") ~
    get[Option[Int]]("numcolonne") map {
      // Columns bind by position. Adding one therefore needs a get step, a pattern variable and a
      // case class argument, all at the same place in the order.
      case installationId ~ order ~ startDepth ~ endDepth ~ aquiferCode ~ aquiferRoof ~ aquiferFloor ~
        internalCasingDiameter ~ externalCasingDiameter ~ strainers ~ materialCode ~ cementing ~ column =>
        Casing(installationId, order, startDepth, endDepth, aquiferCode, aquiferRoof, aquiferFloor,
          internalCasingDiameter, externalCasingDiameter, strainers, materialCode, cementing, column)
    }
  }
}
