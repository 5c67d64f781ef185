/*
 * Writes a batch of SCADA measures for one station code into per-code PostgreSQL tables through
 * Anorm, all inside a single Play database transaction. insert first makes sure four tables exist,
 * pz_code, its _data and _brute tables and piezometre_prelevement_code, creating each missing one
 * under its own savepoint. It then sends each measure's optional values to the raw, typed-data or
 * sample table, skipping any date and time already stored. A measure whose temperature and
 * conductivity are both -1 stores nothing and instead calls setRupture, which sets continuite=1 on
 * the latest earlier row of each series. Every table name spliced into SQL here first passes
 * through identifier.
 */
package csv.dao.scada

import java.util.Date
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import csv.model.scada.ScadaMeasure
import fr.belrabex.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.{Failure, Try}

/**
 * Stateless apart from the injected Database, which supplies the transaction, so every helper
 * below takes the open connection as an implicit parameter.
 */
class AnormScadaDao @Inject()(database: Database, logUtil: LogUtil) extends ScadaDao {

    /**
     * Guards names that are spliced raw into SQL with #$ and not bound as parameters. It allows
     * only ASCII letters, digits, underscore, dollar and non-ASCII characters, so any other
     * character, such as a space, quote or semicolon, makes require throw IllegalArgumentException
     * before the statement is built.
     */
    private def identifier(name: String): String = {
        require(name.matches("[A-Za-z0-9_$[^\\x00-\\x7F]]+"), s"Invalid table identifier: $name")
        name
    }

    /**
     * Returns the number of rows inserted across all tables as a Double. Each per-measure Int sum
     * is added up over the batch, so measures that are all skipped or are rupture markers add 0,
     * and an empty batch returns 0.
     */
    override def insert(code: String, measures: Seq[ScadaMeasure]): Double =
        database.withTransaction{c =>
            implicit val connection = c
            // A failed SELECT leaves a PostgreSQL transaction unusable, so rolling back to this
            // savepoint is what lets the CREATE TABLE that follows run in the same transaction.
            // Each of the four probes uses the same pattern.
            val pzSavepoint = connection.setSavepoint()
            // If the pz table doesn't exist, create it
            Try(SQL"SELECT count(*) FROM pz_#${identifier(code)}".as(scalar[Long].singleOpt)) match {
                // Any failure of the probe, not only a missing table, is treated as "table absent"
                // and leads to a create.
                case Failure(e) =>
                    print(e.getMessage)
                    connection.rollback(pzSavepoint)
                    createTablePz(code)
                case _ => connection.releaseSavepoint(pzSavepoint)
            }
            val dataSavepoint = connection.setSavepoint()
            // If the data table doesn't exist, create it
            Try(SQL"SELECT count(*) FROM pz_#${identifier(code)}_data".as(scalar[Long].singleOpt)) match {
                case Failure(e) =>
                    connection.rollback(dataSavepoint)
                    createTableData(code)
                case _ => connection.releaseSavepoint(dataSavepoint)
            }
            val bruteSavepoint = connection.setSavepoint()
            // If the brute table doesn't exist, create it
            Try(SQL"SELECT count(*) FROM pz_#${identifier(code)}_brute".as(scalar[Long].singleOpt)) match {
                case Failure(e) =>
                    connection.rollback(bruteSavepoint)
                    createTableBrute(code)
                case _ => connection.releaseSavepoint(bruteSavepoint)
            }
            val sampleSavepoint = connection.setSavepoint()
            // If the sample table doesn't exist, create it
            Try(SQL"SELECT count(*) FROM piezometre_prelevement_#${identifier(code)}".as(scalar[Long].singleOpt)) match {
                case Failure(e) =>
                    connection.rollback(sampleSavepoint)
                    createTableSample(code)
                case _ => connection.releaseSavepoint(sampleSavepoint)
            }

            // These names are not checked here, but every helper that uses them passes them
            // through identifier.
            val dataTable = s"""pz_${code}_data"""
            val bruteTable = s"""pz_${code}_brute"""
            val sampleTable = s"""piezometre_prelevement_${code}"""

            // Shared across the loop, so only the first successful rupture in a batch is written.
            // A marker whose setRupture updated nothing leaves this false, and a later marker
            // tries again.
            var lastRuptureSet = false;

            // Parsing measures
            (for(measure <- measures) yield {
                // Both values at -1 mark a break in the series rather than a reading. For example,
                // temperature -1 with conductivity 3.2 is stored as an ordinary measure.
                if(measure.temperature.isDefined &&
                    measure.conductivity.isDefined &&
                    measure.temperature.get == -1 &&
                    measure.conductivity.get  == -1) {
                    // need to set a rupture
                    if(!lastRuptureSet)
                        lastRuptureSet = setRupture(code, measure.date, measure.hour) > 0

                    0 // no data inserted for this measure
                } else {

                    (if (!valueExists(bruteTable, measure) && !measure.depth.isEmpty)
                        insertOnBruteTable(bruteTable, measure)
                    else 0) +
                        (if (!valueDataExists(dataTable, measure, "4") && !measure.flow.isEmpty)
                            insertOnDataTable(dataTable, measure, measure.flow.get, "4")
                        else 0) +
                        (if (!valueDataExists(dataTable, measure, "5") && !measure.temperature.isEmpty)
                            insertOnDataTable(dataTable, measure, measure.temperature.get, "5")
                        else 0) +
                        (if (!valueDataExists(dataTable, measure, "6") && !measure.conductivity.isEmpty)
                            insertOnDataTable(dataTable, measure, measure.conductivity.get, "6")
                        else 0) +
                        (if (!valueDataExists(dataTable, measure, "7") && !measure.ph.isEmpty)
                            insertOnDataTable(dataTable, measure, measure.ph.get, "7")
                        else 0) +
                        (if (!valueSampleExists(sampleTable, measure) && !measure.sample.isEmpty)
                            insertOnSampleTable(sampleTable, measure)
                        else 0)
                }
            }).sum

        }

    /**
     * Flags one raw row and one row for each of data types 4 to 7, and returns the total number of
     * rows updated (0 to 5 when each date and time is unique).
     */
    def setRupture(code:String, dateDateTime:DateTime, hourDateTime: DateTime)(implicit c:java.sql.Connection) : Double = {
        val date = dateDateTime.toDate
        val hour = hourDateTime.toDate

        val dataTable = s"""pz_${code}_data"""
        val bruteTable = s"""pz_${code}_brute"""

        // This finds the latest day at or before the marker's date and then, on that day, the
        // latest hour at or before the marker's time. For example, with a marker at 10:00 on day D
        // and raw rows at 08:00 and 09:30 on D, the 09:30 row gets continuite=1. If no earlier day
        // or hour qualifies, the branch adds 0.
        Seq(
            SQL"""
                SELECT max(datecreation)
                FROM #${identifier(bruteTable)}
                WHERE datecreation::date <= $date::date
            """.as(scalar[DateTime].singleOpt) match {
                case Some(rawMaxDate) => {
                    // The time limit applies even when the day found is earlier than the marker's
                    // day, so a row on that earlier day later than the marker's time of day is not
                    // chosen.
                    SQL"""SELECT max(heure) FROM #${identifier(bruteTable)} WHERE datecreation::date=${rawMaxDate.toDate}::date AND heure::time <= $hour::time""".as(scalar[DateTime].singleOpt) match {
                        case Some(rawMaxHour) => {
                            SQL"""UPDATE #${identifier(bruteTable)} SET continuite=1 WHERE datecreation::date=${rawMaxDate.toDate}::date AND heure::time=${rawMaxHour.toDate}::time""".executeUpdate()
                        }
                        case None => 0
                    }
                }
                case None => 0
            },
            setRuptureOnDataTable(dataTable, date, hour, "4"),
            setRuptureOnDataTable(dataTable, date, hour, "5"),
            setRuptureOnDataTable(dataTable, date, hour, "6"),
            setRuptureOnDataTable(dataTable, date, hour, "7")
        ).sum
    }

    /**
     * Same two-step search as the raw table in setRupture, restricted to one type code, so each
     * series is flagged on its own last row.
     */
    def setRuptureOnDataTable(dataTable:String, date:Date, hour:Date, dataType:String)(implicit c:java.sql.Connection) : Double = {
        SQL"""SELECT max(datecreation) FROM #${identifier(dataTable)} WHERE datecreation::date <= $date::date AND type=$dataType""".as(scalar[DateTime].singleOpt) match {
            case Some(dataMaxDate) => {
                SQL"""SELECT max(heure) FROM #${identifier(dataTable)} WHERE datecreation::date=${dataMaxDate.toDate}::date AND heure::time <= $hour::time AND type=$dataType""".as(scalar[DateTime].singleOpt) match {
                    case Some(dataMaxHour) => {
                        SQL"""UPDATE #${identifier(dataTable)} set continuite=1 WHERE datecreation::date=${dataMaxDate.toDate}::date AND heure::time=${dataMaxHour.toDate}::time AND type=$dataType""".executeUpdate()
                    }
                    case None => 0
                }
            }
            case None => 0
        }
    }

    /**
     * Compares only the date part of datecreation and the time part of heure, matching how rows
     * are written, and counts any match as existing.
     */
    def valueExists(tableName: String, measure: ScadaMeasure)(implicit c: java.sql.Connection): Boolean =
        SQL"""Select count(*) FROM #${identifier(tableName)} WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time""".as(scalar[Long].single) >= 1

    /**
     * Like valueExists, with the added type filter, because one data table holds several series
     * that can share a timestamp.
     */
    def valueDataExists(tableName: String, measure: ScadaMeasure, dataType: String)(implicit c: java.sql.Connection): Boolean =
        SQL"""Select count(*) FROM #${identifier(tableName)} WHERE datecreation::date=${measure.date.toDate}::date AND heure::time=${measure.hour.toDate}::time AND type=$dataType""".as(scalar[Long].single) >= 1

    /**
     * Same check on the sample table's own column names.
     */
    def valueSampleExists(tableName: String, measure: ScadaMeasure)(implicit c: java.sql.Connection): Boolean =
        SQL"""Select count(*) FROM #${identifier(tableName)} WHERE dateprelevement::date=${measure.date.toDate}::date AND heureprelevement::time=${measure.hour.toDate}::time""".as(scalar[Long].single) >= 1

    /**
     * Writes the given value with fixed literal flags and the type code. The date and time are
     * stored in separate timestamp columns, which is why the lookups cast each one.
     */
    def insertOnDataTable(tableName:String, measure: ScadaMeasure, value:Double, dataType:String)(implicit c: java.sql.Connection): Int = {
        SQL"""INSERT INTO #${identifier(tableName)} (datecreation, heure, valeur, continuite, modeobtention, precision, validite, qualification, type)
            VALUES (
               ${measure.date.toDate},
               ${measure.hour.toDate},
               $value,
               '0',
               'A',
               '0',
               '1',
               '4',
               $dataType
            )""".executeUpdate()
    }

    /**
     * Called only when depth is present, so the get cannot fail here. The columns are the same as
     * in the data table but without type.
     */
    def insertOnBruteTable(tableName:String, measure: ScadaMeasure)(implicit c: java.sql.Connection): Int = {
        SQL"""INSERT INTO #${identifier(tableName)} (datecreation, heure, valeur, continuite, modeobtention, precision, validite, qualification)
            VALUES (
               ${measure.date.toDate},
               ${measure.hour.toDate},
               ${measure.depth.get},
               '0',
               'A',
               '0',
               '1',
               '4'
            )""".executeUpdate()
    }

    /**
     * Called only when sample is present, so the get cannot fail. Only the date, time and value
     * are filled.
     */
    def insertOnSampleTable(tableName:String, measure: ScadaMeasure)(implicit c: java.sql.Connection): Int = {
        SQL"""INSERT INTO #${identifier(tableName)} (dateprelevement, heureprelevement, valeur)
            VALUES (
               ${measure.date.toDate},
               ${measure.hour.toDate},
               ${measure.sample.get}
            )""".executeUpdate()
    }

    /**
     * The CREATE TABLE and the index are sent as one executeUpdate. The unique index on
     * (datecreation, heure) allows one row per instant.
     */
    def createTablePz(code: String)(implicit c: java.sql.Connection): Unit = {
        SQL"""CREATE TABLE pz_#${identifier(code)}
             (
                 datecreation timestamp,
                 heure timestamp,
                 valeur double precision,
                 continuite integer,
                 modeobtention varchar(1),
                 precision double precision,
                 validite varchar(1),
                 qualification varchar(1),
                 naturemesure varchar(1)
             );
             CREATE UNIQUE INDEX IF NOT EXISTS pz_#${identifier(code)}_datecreation_heure_idx ON pz_#${identifier(code)} (datecreation, heure) """.executeUpdate()
    }

    /**
     * Same layout as the pz table without naturemesure, indexed uniquely on (datecreation, heure),
     * which valueExists checks before each insert.
     */
    def createTableBrute(code: String)(implicit c: java.sql.Connection): Unit = {
        SQL"""CREATE TABLE pz_#${identifier(code)}_brute
             (
                 datecreation timestamp,
                 heure timestamp,
                 valeur double precision,
                 continuite integer,
                 modeobtention varchar(1),
                 precision double precision,
                 validite varchar(1),
                 qualification varchar(1)
             );
             CREATE UNIQUE INDEX IF NOT EXISTS pz_#${identifier(code)}_brute_datecreation_heure_idx ON pz_#${identifier(code)}_brute (datecreation, heure) """.executeUpdate()
    }

    /**
     * The unique index leads with type, so each series may hold one row per instant. This is the
     * key that valueDataExists checks.
     */
    def createTableData(code: String)(implicit c: java.sql.Connection): Unit = {
        SQL"""CREATE TABLE pz_#${identifier(code)}_data
             (
                 datecreation timestamp,
                 heure timestamp,
                 valeur double precision,
                 continuite integer,
                 modeobtention varchar(1),
                 precision double precision,
                 validite varchar(1),
                 qualification varchar(1),
                 type varchar(2),
                 suppression varchar(1),
                 naturemesure varchar(1)
             );
         CREATE UNIQUE INDEX IF NOT EXISTS pz_#${identifier(code)}_data_type_datecreation_heure_idx ON pz_#${identifier(code)}_data (type, datecreation, heure) """.executeUpdate()
    }

    /**
     * Indexed uniquely on (dateprelevement, heureprelevement), which valueSampleExists checks
     * before each insert. The usage and preleveur columns are not written by this class.
     */
    def createTableSample(code: String)(implicit c: java.sql.Connection): Unit = {
        SQL"""CREATE TABLE piezometre_prelevement_#${identifier(code)}
             (
               dateprelevement  timestamp,
               heureprelevement timestamp,
               valeur           double precision,
               usage            varchar(5),
               preleveur        double precision
             );

             CREATE UNIQUE INDEX IF NOT EXISTS piezometre_prelevement_#${identifier(code)}_dateprelevement_heureprelevem_idx
               ON piezometre_prelevement_#${identifier(code)} (dateprelevement, heureprelevement);""".executeUpdate()
    }
}
