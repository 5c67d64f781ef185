/*
 * Keeps measures for each code in its own raw-data table, creating that table on first use. Every
 * read and write builds the table name with rawTable and opens its own connection from the
 * injected database. Insert reads back stored rows from the earliest new date onward so it can
 * skip measures already present, and delete removes the earliest given measure and everything
 * after it.
 */
package ades.dao.sies

import java.sql.Connection
import javax.inject.Inject

import ades.model.sies.{Measure, RawData}
import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime
import play.api.db._
import util.SortDateTime
import utils.AbstractDao

import scala.util.Try

class AnormRawDataDao @Inject()(implicit database: Database) extends RawDataDao with SortDateTime{
  override def insert(bss: String, rawData: Seq[Measure]): Unit = {
    if(rawData.nonEmpty){
      createTableIfNotPresent(bss)
      database.withConnection{
        implicit c =>
          // Reads stored rows from the earliest incoming date up to now, to be matched on both
          // date and hour.
          val lastData=getBetweenDate(bss, rawData.minBy(_.date).date, new DateTime())
          // skip the leading measures that are already stored
          val insertData = rawData.dropWhile(p=>lastData.exists(d=>d.date.isEqual(p.date)&&d.hour.isEqual(p.hour)))
          // dropWhile stops at the first measure not found, so any later measure that is already
          // stored is still kept in insertData.
          if(insertData.nonEmpty){
            // BatchSql takes a first parameter set and then the rest, hence head and tail.
            BatchSql(
              AbstractDao.getStringInsert(rawTable(bss), List("datecreation", "heure", "valeur", "continuite", "modeobtention", "precision", "validite", "qualification")),
              getNamedParameter(insertData.head), insertData.tail.map(getNamedParameter): _*
            ).execute()
          }
      }
    }
  }

  private def rawTable(bssCode: String): String = {
    // Lowercases only ASCII A to Z by adding 32, so code "AB1" gives pz_ab1_brute; the name is
    // then double-quoted, with inner quotes doubled, before it is spliced into SQL text.
    val name = ("pz_" + bssCode + "_brute").map(ch => if (ch >= 'A' && ch <= 'Z') (ch + 32).toChar else ch)
    "\"" + name.replace("\"", "\"\"") + "\""
  }

  private def getNamedParameter(rawData: Measure): Seq[NamedParameter] = Seq(
    NamedParameter.string("datecreation" -> rawData.date.toDate),
    NamedParameter.string("heure" -> rawData.hour.toDate),
    NamedParameter.string("valeur" -> rawData.value),
    NamedParameter.string("continuite" -> rawData.continuity),
    NamedParameter.string("modeobtention" -> rawData.productionMode),
    NamedParameter.string("precision" -> rawData.precision),
    NamedParameter.string("validite" -> rawData.validity),
    NamedParameter.string("qualification" -> rawData.qualification)
  )

  /**
   * #$ inserts the table name as raw SQL while the date and hour are bound; only the date part of
   * datecreation and the time part of heure are compared.
   */
  override def valueExists(bssCode: String, measure: Measure)(implicit c: Connection): Boolean =SQL"Select count(*) FROM #${rawTable(bssCode)} WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time".as(scalar[Long].single) >= 1
  override def delete(bssCode: String, measures: Seq[Measure]): Unit = {
    createTableIfNotPresent(bssCode)
    database.withConnection{
      implicit c=>
        // minBy throws on an empty measures sequence.
        val firstMeasure=measures.minBy(m => new DateTime(m.date.getMillis))
        // Removes rows on later dates, plus rows on the same date whose hour is at or after the
        // earliest measure's hour.
        SQL("delete from "+rawTable(bssCode)+" where datecreation>{creation} or (datecreation={creation} and heure>={hour})").on('creation -> firstMeasure.date.toDate, 'hour->firstMeasure.hour.toDate).execute()
     }

  }

  def getBetweenDate(bssCode:String, start:DateTime, end:DateTime):Seq[RawData]={
    database.withConnection{
      implicit c =>
          // Both bounds are inclusive; unlike the other methods this one does not create the table
          // first.
          SQL("select * from "+rawTable(bssCode)+" where datecreation>={start} and datecreation<={end}").on('start -> start.toDate, 'end->end.toDate).as(RawData.parser.*);

    }
  }
  override def getLastMeasure(bssCode: String): Option[Measure]={
    createTableIfNotPresent(bssCode)
    database.withConnection{
      implicit c =>
        // Takes the latest date, then the latest hour on that date; gives None when the table is
        // empty.
        SQL("select * from "+rawTable(bssCode)+" where datecreation=(select max(datecreation) from "+rawTable(bssCode)+") order by heure desc limit 1").as(RawData.parser.singleOpt);
    }
  }
  override protected def createTableIfNotPresent(bssCode : String ): Unit = {
    database.withConnection{
      implicit c=>
        // Any failure of the probe select counts as a missing table, which is then created with
        // primary key (datecreation, heure).
        Try(SQL("select * from "+rawTable(bssCode)).execute()).toOption match{
          case Some(_)=>

          case None => SQL("CREATE TABLE "+rawTable(bssCode)+" (datecreation timestamp NOT NULL, heure timestamp NOT NULL,"+
            "valeur double precision,continuite int, modeobtention varchar(1),precision double precision,validite varchar(1),"+
            " qualification varchar(1), PRIMARY KEY (datecreation, heure))").execute()

            }
          }
  }
}
