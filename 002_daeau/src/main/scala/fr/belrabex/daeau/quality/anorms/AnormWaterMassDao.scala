/*
 * Stores and looks up water masses in the masses_eaux table with Anorm, each call on its own
 * connection. Insert checks the code first and adds a row only when none matches.
 */
package fr.belrabex.daeau.quality.anorms

import anorm.SqlParser._
import anorm._
import fr.belrabex.daeau.quality.itf.WaterMassDao
import fr.belrabex.daeau.quality.model.WaterMass
import javax.inject.Inject
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class AnormWaterMassDao @Inject() (implicit database: Database) extends WaterMassDao {
  override def insert(waterMasse: WaterMass): Unit = {
    database.withConnection { implicit c =>
      // only inserts when no water mass with this code exists yet
      Try {
        // Any failure here, including single finding zero rows or a database error, becomes None
        // and so leads to an insert.
        SQL("select code_me from masses_eaux where code_me = {code} limit 1")
          .on('code -> waterMasse.code)
          .as(scalar[String].single)
      }.toOption match {
        case Some(code) =>
        case None =>
          AbstractDao.insert("masses_eaux", List("code_me", "code_europeen", "libelle", "commentaire"))
            .on('code_me -> waterMasse.code, 'code_europeen -> waterMasse.europeanCode,
              'libelle -> waterMasse.name, 'commentaire -> waterMasse.comment).execute()
      }
    }
  }

  override def find(codeme: String): Option[WaterMass] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and throws if several do.
    SQL(AbstractDao.findBy("masses_eaux", "code_me"))
      .on('code_me -> codeme)
      .as(WaterMass.parser.singleOpt)
  }
}
