/*
 * Reads and batch-writes rows of the reperes_qualito table through the injected Play Database,
 * with each method opening its own connection. Both readers filter on codequalitometre: find turns
 * any failure into None, while get lets exceptions escape. insert sends a single batch whose
 * per-row parameters come from getNamedParameter.
 */
package fr.belrabex.daeau.quality.anorms

import anorm._
import fr.belrabex.daeau.piezometry.model.piezometerLinks.Landmark
import fr.belrabex.daeau.quality.itf.LandmarkQualitometerDao
import fr.belrabex.daeau.quality.model.QualitometerLandmark
import javax.inject.Inject
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

class AnormLandmarkQualitometerDao @Inject() (implicit database: Database) extends LandmarkQualitometerDao {
  def find(idPiezo: Int): Option[List[Landmark]] = database.withConnection { implicit connection =>
    // Try turns SQL or parsing errors into None, so a query with no matching rows gives Some(Nil),
    // not None.
    Try(SQL("select * from reperes_qualito where codequalitometre = {idPiezo}").on('idPiezo -> idPiezo).as(Landmark.parser.*)).toOption
  }

  def get(idQualito: Double): Seq[QualitometerLandmark] = database.withConnection { implicit connection =>
    SQL"select * from reperes_qualito where codequalitometre = $idQualito".as(QualitometerLandmark.parser.*)
  }

  override def insert(landmarks: Seq[Landmark]): Unit = {
    // BatchSql needs a first parameter set, so an empty sequence never touches the database.
    if(landmarks.nonEmpty) {
      database.withConnection { implicit connection =>
        BatchSql(AbstractDao.getStringInsert("reperes_qualito",
          List("codequalitometre", "datedebut", "datefin", "hauteur", "origine", "commentaires")),
          getNamedParameter(landmarks.head), landmarks.tail.map(getNamedParameter): _*)
          .execute()
      }
    }
  }

  /**
   * Parameter names must match the column list given to getStringInsert; absent start or end dates
   * stay None after the toDate mapping.
   */
  private def getNamedParameter(landmark: Landmark): Seq[NamedParameter] = {
    Seq[NamedParameter](
      "codequalitometre" -> landmark.idPiezo,
      "datedebut" -> landmark.startDate.map(_.toDate),
      "datefin" -> landmark.endDate.map(_.toDate),
      "hauteur" -> landmark.height,
      "origine" -> landmark.origin,
      "commentaires" -> landmark.comment
    )
  }
}
