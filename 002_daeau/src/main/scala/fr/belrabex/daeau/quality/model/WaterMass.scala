/*
 * Holds one water body: its code, with an optional European code, name and comment. parser reads
 * code_me, code_europeen, libelle and commentaire, and code_me must be non-null.
 */
package fr.belrabex.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class WaterMass(code: String,
                     europeanCode: Option[String],
                     name: Option[String],
                     comment: Option[String])

object WaterMass {
  val parser: RowParser[WaterMass] = {
    get[String]("code_me") ~
    get[Option[String]]("code_europeen") ~
    get[Option[String]]("libelle") ~
    get[Option[String]]("commentaire") map {
      case code ~ europeanCode ~ name ~ comment => WaterMass(code, europeanCode, name, comment)
    }
  }
}
