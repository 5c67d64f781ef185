/*
 * Links a quality station, read as a Double from codequalitometre, to a water body code from
 * code_me; both are mandatory.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class WaterMassLinkQualitometer(idQualito: Double, waterMassCode: String)

object WaterMassLinkQualitometer {
  val parser: RowParser[WaterMassLinkQualitometer] = {
    get[Double]("codequalitometre") ~
    get[String]("code_me") map {
      case idQualito ~ waterMassCode => WaterMassLinkQualitometer(idQualito, waterMassCode)
    }
  }
}
