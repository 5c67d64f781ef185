/*
 * Stores and edits sample rows of the prelevements table through Play's Database using Anorm.
 * Insert first reads the highest sample number for the sample's qualitometer, adds one, then
 * writes every field under that number and returns it, or None on failure. Update sets a single
 * column on the row found by sample number and qualitometer code.
 */
package ades.dao.siq

import javax.inject.Inject

import ades.model.siq.Sample
import org.joda.time.DateTime
import anorm._
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

/**
 * Each method borrows a connection from the injected database only for the length of its block.
 */
class AnormSampleDao @Inject()(database: Database) extends SampleDao {
  /**
   * Enregistre un prélèvement dans la bdd
   * @param sample Un prélèvement
   * @return La nouvelle clé primaire générée, None si l'insertion échoue
   */
  override def insert(sample: Sample): Option[Double] =
    database.withConnection{
      implicit c =>

        // Generate a primary key for this sample
        SQL("select coalesce(max(numprelevement),0) from prelevements where codequalitometre={qualitometre}")
          .on('qualitometre -> sample.qualitometer).as(RowParser(row => anorm.Success(row)).single) match {
          // Coalesce turns an empty result into 0, so a qualitometer's first sample gets number 1;
          // a non-Double value falls to the None case.
          case Row(pk: Double) =>
            // Numbers count per qualitometer: an existing maximum of 41 gives 42.
            val id = pk + 1

            // Any exception from the insert becomes None instead of propagating, so callers see
            // failure only as a missing id.
            Try {
              AbstractDao.insert("prelevements",
                List(
                  "numprelevement",
                  "codequalitometre",
                  "datedebut",
                  "heuredebut",
                  "commentaire",
                  "codeproducteurprincipal",
                  "referenceproducteurprincipal",
                  "codesupportprincipal",
                  "codeoperation",
                  "niveaupiezoavantprelevement",
                  "representativite",
                  "operateur",
                  "profdebut",
                  "proffin"
                )
              ).on(
                  "numprelevement" -> id,
                  "codequalitometre" -> sample.qualitometer,
                  "datedebut" -> sample.startDate.toDate,
                  "heuredebut" -> sample.startHour.toDate,
                  "commentaire" -> sample.comment,
                  "codeproducteurprincipal" -> sample.producer,
                  "referenceproducteurprincipal" -> sample.producerRef,
                  "codesupportprincipal" -> sample.support,
                  "codeoperation" -> sample.operation,
                  "niveaupiezoavantprelevement" -> sample.piezometerLevel,
                  "representativite" -> sample.representativeness,
                  "operateur" -> sample.operator,
                  "profdebut" -> sample.startDepth,
                  "proffin" -> sample.endDepth
                ).execute
            }.toOption match {
                case Some(_) => Some(id)
                case _ => None
            }
          case _ => None
        }
    }

  override def update(field: String, value: Any, sample: Double, qualitometre: Double): Unit = {
    database.withConnection {
      implicit c =>
        // Both key columns are needed because sample numbers restart for each qualitometer.
        val sql = AbstractDao.update("prelevements", List(field), Seq("numprelevement", "codequalitometre"))
        // DateTime is bound as java.util.Date; values of any type not listed are bound as None.
        sql.on(NamedParameter(field, value match {
          case x: Int => x
          case x: String => x
          case x: Long => x
          case x: Double => x
          case x: DateTime => x.toDate
          case _ => None
        }),
        'numprelevement -> sample,
        'codequalitometre -> qualitometre
        ).execute()
    }
  }
}
