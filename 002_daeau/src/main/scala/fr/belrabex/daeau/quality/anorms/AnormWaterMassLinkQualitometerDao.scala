package fr.belrabex.daeau.quality.anorms

import anorm.SqlParser._
import javax.inject.Inject

import anorm._
import fr.belrabex.daeau.quality.itf.WaterMassLinkQualitometerDao
import fr.belrabex.daeau.quality.model.WaterMassLinkQualitometer
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class AnormWaterMassLinkQualitometerDao @Inject()(implicit database: Database) extends WaterMassLinkQualitometerDao {

  /**
    * Insert a link between a qualitometer and a watermass, unless a single matching link already exists
    *
    * @param idQualito id of the qualitometer
    * @param waterMasseCode code of the watermass
    */
  override def insert(idQualito: Double, waterMasseCode: String): Unit = {
    database.withConnection { implicit c =>
      // single fails unless exactly one row matches, and Try turns that, or any other query error,
      // into None, so the insert below runs on zero matches, several matches or a failed select.
      Try(
        SQL("select * from lien_qualito_masse_eau where codequalitometre = {piezo} and code_me = {code}")
          .on('piezo -> idQualito, 'code -> waterMasseCode)
          .as(double(1).single)
      ).toOption match {
        // Exactly one link already exists, so nothing is written.
        case Some(_) =>
        case None =>
          AbstractDao.insert("lien_qualito_masse_eau", List("codequalitometre", "code_me"))
          .on(Symbol("codequalitometre") -> idQualito,
            Symbol("code_me") -> waterMasseCode)
            .execute()
      }
    }
  }

  /**
    * Find a WaterMassLinkQualitometer from a code
    *
    * @param code filter
    * @return The WaterMassLinkQualitometer corresponding to the code
    */
  override def find(code: Double): Option[WaterMassLinkQualitometer] = {
    database.withConnection { implicit c =>
      // None on no row; with several links, one of them.
      SQL"SELECT * from lien_qualito_masse_eau WHERE codequalitometre=$code"
        .as(WaterMassLinkQualitometer.parser.*).headOption
    }
  }

  /**
    * Find a WaterMassLinkQualitometer from a watermassCode
    *
    * @param watermassCode filter
    * @return The Seq of WaterMassLinkQualitometer corresponding to the watermassCode
    */
  override def getByWatermass(watermassCode: String): Seq[WaterMassLinkQualitometer] = {
    database.withConnection { implicit c =>
      // An unknown watermass code yields an empty Seq, not an error.
      SQL"select * from lien_qualito_masse_eau where code_me = $watermassCode"
        .as(WaterMassLinkQualitometer.parser.*)
    }
  }
}
