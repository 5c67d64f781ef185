/*
 * Stores and reads measure rows in one table per bss code, named pz_<code>_data, through the Play
 * Database and Anorm. insert, delete and getLastMeasure first ensure the table exists, then open a
 * connection. Every table name goes through checked before it is spliced into SQL. insert uses
 * getBetweenDate and valueExists to skip measures already stored, then writes the rest in one
 * batch built by getNamedParameter.
 */
package ades.dao.sies

import util.SortDateTime
import utils.AbstractDao
import ades.model.sies._
import anorm._
import anorm.SqlParser.scalar
import scala.util.Try
import javax.inject.Inject
import play.api.db.Database
import org.joda.time.DateTime
import java.sql.Connection

class AnormMinAvgDataDao @Inject() (
  implicit database: Database) extends MinAvgDataDao with SortDateTime {

  override def insert(bss: String, rawData: Seq[Measure]): Unit = {
    if (rawData.nonEmpty) {
      createTableIfNotPresent(bss)
      database.withConnection { implicit c =>
        // Loads the stored rows from the earliest incoming date up to now, used below to drop
        // matching leading measures.
        val lastData = getBetweenDate(bss, rawData.minBy(_.date).date, new DateTime())

        // Runs one count query per measure and keeps a measure only if no row shares its calendar
        // date and time of day.
        val measures = rawData.filter(!valueExists(bss, _))
        // dropWhile removes only a leading run: if rows exist at 10:00 and 10:15, incoming 10:00,
        // 10:15 and 10:30 leave just 10:30.
        val insertData = measures.dropWhile(p => lastData.exists(d =>
          d.date.isEqual(p.date) && d.hour.isEqual(p.hour))).asInstanceOf[Seq[MinAvgData]]

        if (insertData.nonEmpty) {
          // The batch takes its first parameter set apart from the rest, which is why insertData
          // must be non-empty here.
          BatchSql(AbstractDao.getStringInsert(s"pz_${checked(bss)}_data",
            List("datecreation", "heure", "valeur", "continuite", "modeobtention", "precision",
              "validite", "qualification", "type", "suppression", "naturemesure")),
            getNamedParameter(insertData.head), insertData.tail.map(getNamedParameter): _*).execute()
        }
      }
    }
  }

  private def checked(bssCode: String): String = {
    // Table names are spliced into SQL text, so only letters, digits, underscore and dollar pass;
    // anything else throws IllegalArgumentException.
    require(bssCode.forall(ch => Character.isLetterOrDigit(ch) || ch == '_' || ch == '$'),
      s"Invalid bss code: $bssCode")
    bssCode
  }

  private def getNamedParameter(rawData: MinAvgData): Seq[NamedParameter] = Seq(
    NamedParameter.string("datecreation" -> rawData.date.toDate),
    NamedParameter.string("heure" -> rawData.hour.toDate),
    NamedParameter.string("valeur" -> rawData.value),
    NamedParameter.string("continuite" -> rawData.continuity),
    NamedParameter.string("modeobtention" -> rawData.productionMode),
    NamedParameter.string("precision" -> rawData.precision),
    NamedParameter.string("validite" -> rawData.validity),
    NamedParameter.string("qualification" -> rawData.qualification),
    NamedParameter.string("type" -> rawData.dataType),
    NamedParameter.string("suppression" -> rawData.removal),
    NamedParameter.string("naturemesure" -> rawData.nature))

  override def valueExists(bssCode: String, measure: Measure)(implicit c: Connection): Boolean = {
    // The #$ interpolation puts the checked name in raw, while the two timestamps stay bound
    // parameters.
    SQL"Select count(*) FROM pz_#${checked(bssCode)}_data WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time".as(scalar[Long].single) >= 1
  }

  override def delete(bssCode: String, measures: Seq[Measure]): Unit = {
    createTableIfNotPresent(bssCode)
    database.withConnection { implicit c =>
      // measures must be non-empty, because minBy throws otherwise.
      val firstMeasure = measures.minBy(m => new DateTime(m.date.getMillis))
      // For example, an earliest measure on day D at 10:00 deletes rows of its type dated after D,
      // plus the rows on D whose heure is 10:00 or later.
      SQL(s"delete from pz_${checked(bssCode)}_data where type={dataType} and (datecreation>{creation} or (datecreation={creation} and heure>={hour}))").on('creation -> firstMeasure.date.toDate,
        'hour -> firstMeasure.hour.toDate, 'dataType -> firstMeasure.asInstanceOf[MinAvgData].dataType).execute()
    }
  }

  override def getBetweenDate(bssCode: String, start: DateTime, end: DateTime): Seq[MinAvgData] = database.withConnection { implicit c =>
    SQL(s"select * from pz_${checked(bssCode)}_data where datecreation>={start} and datecreation<={end}")
      .on('start -> start.toDate, 'end -> end.toDate).as(MinAvgData.parser.*)
  }

  override def getLastMeasure(bssCode: String): Option[Measure] = {
    createTableIfNotPresent(bssCode)
    database.withConnection { implicit c =>
      // Takes the latest datecreation, then its highest heure, and gives None when the table has
      // no rows.
      SQL(s"select * from pz_${checked(bssCode)}_data where datecreation=(select max(datecreation) from pz_${checked(bssCode)}_data) order by heure desc limit 1")
        .as(RawData.parser.singleOpt)
    }
  }

  override protected def createTableIfNotPresent(bssCode: String): Unit = {
    database.withConnection { implicit c =>
      // Probe the table; a failing select means it has to be created
      Try { SQL(s"select * from pz_${checked(bssCode)}_data").execute() }.toOption match {
        case Some(_) =>
        case None =>
          // The composite key (datecreation, heure) allows only one row per date and hour pair in
          // each table.
          SQL(s"CREATE TABLE pz_${checked(bssCode)}_data (datecreation timestamp NOT NULL, heure timestamp NOT NULL," +
            "valeur double precision,continuite int, modeobtention varchar(1),precision double precision," +
            "validite varchar(1), qualification varchar(1), type varchar(2),suppression varchar(1), naturemesure varchar(1), PRIMARY KEY (datecreation, heure))").execute()
      }
    }
  }
}
