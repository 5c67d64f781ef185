/*
 * Stores a Specimen in prelevements_echantillons and returns its new number. The number is
 * computed first as one above the highest number already used for the same sample and
 * qualitometer. The row is then inserted with that number. Both statements run on the same
 * borrowed connection.
 */
package ades.dao.siq

import javax.inject.Inject

import ades.model.siq.Specimen
import anorm.{SqlParser, SqlStringInterpolation}
import play.api.db.Database

class AnormSpecimenDao @Inject()(database: Database) extends SpecimenDao {

  override def insert(specimen: Specimen): Option[Double] = {
    database.withConnection { implicit c =>
      val id: Double =
        // Specimen numbers count up within one sample of a qualitometer: the first gets 1, and
        // after 1 and 2 the next gets 3.
        SQL"""
                SELECT COALESCE(MAX(numechantillon), 0) + 1
                FROM prelevements_echantillons
                WHERE numprelevement=${specimen.sampleId}
                AND codequalitometre=${specimen.qualitometerId}
                LIMIT 1
            """.as(SqlParser.scalar[Double].single)
      // The optional start date and hour are converted to java.util.Date, and None binds as SQL
      // NULL; the other fields bind as given.
      SQL"""
                INSERT INTO prelevements_echantillons (
                    numechantillon,
                    numprelevement,
                    datedebut,
                    heuredebut,
                    reference,
                    commentaire,
                    methodeconservation,
                    codequalitometre
                ) VALUES (
                    $id,
                    ${specimen.sampleId},
                    ${specimen.startDate.map(_.toDate)},
                    ${specimen.startHour.map(_.toDate)},
                    ${specimen.reference},
                    ${specimen.comment},
                    ${specimen.preservationMethod},
                    ${specimen.qualitometerId}
                )
            """.execute()
      // Always Some on success; a failing statement throws instead of returning None.
      Some(id)
    }
  }
}
