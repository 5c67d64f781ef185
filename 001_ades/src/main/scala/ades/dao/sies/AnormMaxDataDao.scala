/*
 * Stores max piezometric measures per BSS code, with one table per station named from the code,
 * and reads them back with MaxData.parser. Insert, delete and getLastMeasure first make sure the
 * table exists through createTableIfNotPresent, then work on one connection. Insert skips measures
 * already stored at the same date and hour and sends the rest as one batch. Delete cuts the table
 * from a given measure onward, and the reads return a date range or the latest row.
 */
package ades.dao.sies

import java.sql.Connection
import javax.inject.Inject

import ades.model.sies.{MaxData, Measure}
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.db._
import util.SortDateTime
import utils.AbstractDao

import scala.util.Try

class AnormMaxDataDao @Inject()(implicit database: Database) extends MaxDataDao with SortDateTime {
  override def insert(bss: String, data: Seq[Measure]): Unit = {
    // Empty data returns before any database work, so no table is created for a station with
    // nothing to store.
    if (data.nonEmpty) {
      createTableIfNotPresent(bss)
      database.withConnection { implicit c =>
        // measures already stored at the same date and hour are skipped
        val insertData = data.filter(!valueExists(bss, _))
        if (insertData.nonEmpty) {
          // BatchSql takes a first parameter set apart from the rest, hence head plus tail;
          // insertData is known to be non-empty here.
          BatchSql(
            AbstractDao.getStringInsert(maxTable(bss), List("datecreation", "heure", "valeur", "continuite", "modeobtention",
              "precision", "validite", "qualification", "naturemesure")),
            getNamedParameter(insertData.head), insertData.tail.map(getNamedParameter): _*
          ).execute()
        }
      }
    }
  }

  // Same naming as the raw table: "pz_" + lower-cased code, quoted as one identifier.
  private def maxTable(bssCode: String): String = {
    // Only ASCII A to Z is lowered, by adding 32: 'X' (88) becomes 'x' (120), so code 07548X0009
    // gives pz_07548x0009. Every other character passes unchanged.
    val name = ("pz_" + bssCode).map(ch => if (ch >= 'A' && ch <= 'Z') (ch + 32).toChar else ch)
    "\"" + name.replace("\"", "\"\"") + "\""
  }

  /**
   * Every column is bound by name, Nones included. Only a MaxData supplies a nature; any other
   * Measure binds None.
   */
  private def getNamedParameter(measure: Measure): Seq[NamedParameter] = Seq(
    NamedParameter.string("datecreation" -> measure.date.toDate),
    NamedParameter.string("heure" -> measure.hour.toDate),
    NamedParameter.string("valeur" -> measure.value),
    NamedParameter.string("continuite" -> measure.continuity),
    NamedParameter.string("modeobtention" -> measure.productionMode),
    NamedParameter.string("precision" -> measure.precision),
    NamedParameter.string("validite" -> measure.validity),
    NamedParameter.string("qualification" -> measure.qualification),
    NamedParameter.string("naturemesure" -> (measure match {
      case max: MaxData => max.nature
      case _ => None
    }))
  )

  /**
   * Only the date part of datecreation and the time part of heure are compared, so a stored row
   * matches when it has the same day and clock time. A count of at least 1 means the measure
   * exists.
   */
  override def valueExists(bssCode: String, measure: Measure)(implicit c: Connection): Boolean =
    SQL"Select count(*) FROM #${maxTable(bssCode)} WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time".as(scalar[Long].single) >= 1

  override def delete(bssCode: String, measures: Seq[Measure]): Unit = {
    createTableIfNotPresent(bssCode)
    database.withConnection { implicit c =>
      // measures must be non-empty, because minBy throws on an empty Seq. The earliest measure is
      // chosen with the instant ordering of SortDateTime.
      val firstMeasure = measures.minBy(_.date)
      // For a first measure on 2021-01-02 at 10:00, this removes every row dated after 2021-01-02
      // and, on that day, every row whose heure is at or after 10:00.
      SQL("delete from " + maxTable(bssCode) + " where datecreation>{creation} or (datecreation={creation} and heure>={hour})")
        .on('creation -> firstMeasure.date.toDate, 'hour -> firstMeasure.hour.toDate).execute()
    }
  }

  override def getBetweenDate(bssCode: String, start: DateTime, end: DateTime): Seq[MaxData] = database.withConnection { implicit c =>
    SQL("select * from " + maxTable(bssCode) + " where datecreation>={start} and datecreation<={end}")
      .on('start -> start.toDate, 'end -> end.toDate).as(MaxData.parser.*)
  }

  override def getLastMeasure(bssCode: String): Option[Measure] = {
    // Creating the table first makes a station never seen before give None rather than an SQL
    // error.
    createTableIfNotPresent(bssCode)
    database.withConnection { implicit c =>
      SQL("select * from " + maxTable(bssCode) + " order by datecreation desc, heure desc limit 1").as(MaxData.parser.singleOpt)
    }
  }

  override protected def createTableIfNotPresent(bssCode: String): Unit = {
    database.withConnection { implicit c =>
      // The probe select decides whether the table exists. Any failure of the probe, not only a
      // missing table, leads to CREATE TABLE.
      Try(SQL("select * from " + maxTable(bssCode)).execute()).toOption match {
        case Some(_) =>
        // The primary key on (datecreation, heure) rejects a second row with the same pair.
        case None => SQL("CREATE TABLE " + maxTable(bssCode) + " (datecreation timestamp NOT NULL, heure timestamp NOT NULL," +
          "valeur double precision, continuite int, modeobtention varchar(1), precision double precision, validite varchar(1)," +
          " qualification varchar(1), naturemesure varchar(1), PRIMARY KEY (datecreation, heure))").execute()
      }
    }
  }
}
