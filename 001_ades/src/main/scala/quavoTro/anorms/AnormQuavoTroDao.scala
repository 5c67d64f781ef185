/*
 * Writes generic imported values into per-station data tables for pluviometry, piezometry and
 * hydrometry. Each GenericData is converted to its domain type, keeping only date, hour, value and
 * type. All three imports share one insert, which creates the table if needed and adds the rows in
 * a single transaction. It returns how many rows were written.
 */
package quavoTro.anorms

import javax.inject.Inject

import anorm._
import org.joda.time.DateTime
import play.api.db.Database
import quavoTro.itf.QuavoTroDao
import quavoTro.model.GenericData

class AnormQuavoTroDao @Inject()(database: Database) extends QuavoTroDao {

  override def importPluviometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int =
    insert(s"pluvio_${stationId}_data", data.map(_.toPluviometryData).map(d => (d.date, d.hour, d.value, d.dataType)))

  override def importPiezometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int =
    // Piezometry tables are named by station code, whereas the other two use the station id.
    insert(s"pz_${stationCode}_data", data.map(_.toPiezometryData).map(d => (d.date, d.hour, d.value, d.dataType)))

  override def importHydrometryGeneric(stationId: String, stationCode: String, data: Seq[GenericData]): Int =
    insert(s"hydro_${stationId}_data", data.map(_.toHydrometryData).map(d => (d.date, d.hour, d.value, d.dataType)))

  /**
   * Creates the table when absent, then writes each row not yet stored at the same type, date and
   * hour.
   */
  private def insert(table: String, rows: Seq[(DateTime, DateTime, Option[Double], Int)]): Int = {
    // The table name is spliced into the SQL text, so only letters, digits and '_' are allowed.
    require(table.matches("[\\p{L}\\p{N}_]+"), s"Invalid table name: $table")
    database.withTransaction { implicit c =>
      // IF NOT EXISTS lets an import run on a new or an existing table. The columns are the ones
      // MinAvgData.parser reads, but only datecreation, heure, valeur and type are filled here.
      SQL(s"CREATE TABLE IF NOT EXISTS $table (datecreation timestamp, heure timestamp, valeur double precision, " +
        "continuite integer, modeobtention varchar(1), precision double precision, validite varchar(1), " +
        "qualification varchar(1), type varchar(2), suppression varchar(1), naturemesure varchar(1))").execute()
      // The insert is conditional, so executeUpdate returns 1 for a new row and 0 for a row
      // already stored; three rows of which one exists sum to 2. Repeats inside rows count once,
      // because each check sees earlier inserts of the same transaction.
      rows.map { case (date, hour, value, dataType) =>
        // #$table splices the checked name as text, while every value is a bound parameter. The
        // Int type is stored as its decimal string.
        SQL"""INSERT INTO #$table (datecreation, heure, valeur, type)
              SELECT ${date.toDate}, ${hour.toDate}, $value, ${dataType.toString}
              WHERE NOT EXISTS (SELECT 1 FROM #$table WHERE type = ${dataType.toString}
                AND datecreation = ${date.toDate} AND heure = ${hour.toDate})""".executeUpdate()
      }.sum
    }
  }
}
