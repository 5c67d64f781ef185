/*
 * Stores rain measures in one table per numeric id, named pluvio_ plus the id, using Anorm on
 * connections from the injected Play Database. Reads first create a missing table, then return the
 * newest row; inserts convert a SynopMeasureInput into a Measure and write six of its columns.
 */
package synop.dao

import java.sql.Connection

import javax.inject.Inject
import play.api.db.Database
import synop.domain.SynopMeasureInput
import synop.model.Measure
import anorm._

import scala.util.Try

class AnormMeasureDao @Inject()(implicit database: Database) extends MeasureDao {

  /**
   * Any failure of the probe select, such as a missing table, leads to CREATE TABLE; id 7 targets
   * pluvio_7, with the id spliced in as literal SQL text rather than bound.
   */
  protected override def createTableIfNotPresent(id: Int)(implicit c: Connection): Unit = {
    Try {
      SQL"""select * from pluvio_#$id""".execute()
    } toOption match {
      case Some(_) =>
      case None =>
        SQL"""CREATE TABLE pluvio_#$id (
        datecreation timestamp without time zone NOT NULL,
        heure timestamp without time zone NOT NULL,
        pluie double precision,
        pluieefficace double precision,
        etp double precision,
        valeur1 double precision,
        valeur2 double precision,
        valeur3 double precision,
        continuite integer,
        modeobtention character varying(1),
        precision double precision,
        validite character varying(1),
        PRIMARY KEY (datecreation, heure))""".execute()
    }
  }

  override def getLastMeasure(id: Int): Option[Measure] = database.withConnection { implicit c =>
    createTableIfNotPresent(id)
    // Keeps the rows sharing the greatest datecreation, then takes the one with the latest heure;
    // an empty table gives None.
    SQL"""select * from pluvio_#$id where datecreation=(select max(datecreation) from pluvio_#$id) order by heure desc limit 1"""
      .as(Measure.parser.singleOpt)
  }

  override def insertMeasure(measureInput: SynopMeasureInput, id: Int): Option[Int] = database.withConnection { implicit c =>
    val measure = Measure.parse(measureInput)
    // Returns Some with the updated row count, or None if the statement throws, for example on a
    // duplicate (datecreation, heure) key.
    Try {
      SQL"""INSERT INTO pluvio_#$id(
        datecreation,
        heure,
        pluie,
        continuite,
        modeobtention,
        precision
      ) VALUES (
        ${measure.date.toDate},
        ${measure.hour.toDate},
        ${measure.rain},
        ${measure.continuity},
        ${measure.obtentionMode},
        ${measure.precision}
      )""".executeUpdate()
    }.toOption
  }

  override def deleteAllMeasure(id: Int): Unit = database.withConnection { implicit c =>
    // Failures are caught and discarded, so the call returns normally even when the table is
    // absent.
    Try {
      SQL"""delete from pluvio_#$id""".executeUpdate()
    }
  }
}
