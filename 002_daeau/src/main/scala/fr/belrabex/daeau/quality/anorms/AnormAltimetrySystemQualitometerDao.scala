/*
 * Reads and batch-inserts qualitometer altimetry systems in the systemes_altimetriques_qualito
 * table through Anorm, each call borrowing a connection from the injected Play Database. The find
 * and get methods query the same rows by codequalitometre but parse them into different models,
 * while insert turns each record into named parameters for one batch statement.
 */
package fr.belrabex.daeau.quality.anorms

import javax.inject.Inject

import anorm.{BatchSql, NamedParameter, SqlStringInterpolation}
import fr.belrabex.daeau.piezometry.model.piezometerLinks.AltimetrySystem
import fr.belrabex.daeau.quality.itf.AltimetrySystemQualitometerDao
import fr.belrabex.daeau.quality.model.QualitometerAltimetrySystem
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class AnormAltimetrySystemQualitometerDao @Inject()(implicit database: Database) extends  AltimetrySystemQualitometerDao {
  override def find(idPiezo: Int): Option[List[AltimetrySystem]] = database.withConnection { implicit connection =>
    // Try turns any SQL or parsing failure into None, so a query with no matching rows gives
    // Some(Nil) instead.
    Try {
      anorm.SQL("select * from systemes_altimetriques_qualito where codequalitometre = {idPiezo}")
        .on('idPiezo -> idPiezo)
        .as(AltimetrySystem.parser.*)
    }.toOption
  }

  override def get(idQualito: Double): Seq[QualitometerAltimetrySystem] = database.withConnection { implicit connection =>
    // Unlike find, this has no Try, so query or parse errors reach the caller.
    SQL"select * from systemes_altimetriques_qualito where codequalitometre = $idQualito".as(QualitometerAltimetrySystem.parser.*)
  }

  override def insert(altimetrySystems: Seq[AltimetrySystem]): Unit =
    // BatchSql takes the first parameter set separately from the rest, so an empty sequence would
    // fail on head; this guard makes it a no-op.
    if (!altimetrySystems.isEmpty)
      database.withConnection { implicit connection =>
        BatchSql(
          AbstractDao.getStringInsert("systemes_altimetriques_qualito", List(
            "codequalitometre", "codenature", "datedebut", "datefin", "altitude", "systemealtimetrique", "modeobtention",
            "commentaire"
          )),
          getNamedParameter(altimetrySystems.head),
          altimetrySystems.tail.map(getNamedParameter): _*
        ).execute()
      }

  /**
   * Each parameter name must match a column listed in insert, or the batch cannot bind it.
   */
  private def getNamedParameter(altimetrySystem: AltimetrySystem): Seq[NamedParameter] = {
    Seq(
      NamedParameter.string("codequalitometre" -> altimetrySystem.idPiezo),
      NamedParameter.string("codenature" -> altimetrySystem.natureCode),
      NamedParameter.string("datedebut" -> altimetrySystem.startDate.map(_.toDate)),
      NamedParameter.string("datefin" -> altimetrySystem.endDate.map(_.toDate)),
      NamedParameter.string("altitude" -> altimetrySystem.altitude),
      NamedParameter.string("systemealtimetrique" -> altimetrySystem.altimetrySystem),
      NamedParameter.string("modeobtention" -> altimetrySystem.productionMode),
      NamedParameter.string("commentaire" -> altimetrySystem.comment)
    )
  }
}
