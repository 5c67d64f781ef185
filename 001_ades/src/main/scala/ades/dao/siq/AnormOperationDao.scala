package ades.dao.siq

import ades.model.siq.Operation
import ades.model.siq._
import anorm.SqlParser._
import anorm._
import fr.belrabex.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import utils.AbstractDao

import scala.util.Try

/**
 * Implementation of dao for operation requests
 */
class AnormOperationDao @Inject()(private[this] val database:Database,
                                  private[this] val logUtil:LogUtil
                                 ) extends OperationDao {

  /**
    * Insert a new operation
    *
    * @param operation operation element which needs to be created
    * @return an option double
    */
  def insert(operation: Operation, jobExecutionId: Long) : Option[Double] = {
    // findByDate may also set the producer on a matching row that has none. Whenever it finds a
    // row, nothing is inserted and None is returned.
    findByDate(operation.start, operation.hourStart, operation.producer, operation.support, operation.qualitometer)match{
      case Some(o) =>
        logUtil.info("Operation already exists")
        None
      case None =>
        database.withConnection { implicit c =>
          val hourStart = operation.hourStart.map(h => h.toDate)
          val end = operation.end.map(h => h.toDate)
          val hourEnd = operation.hourEnd.map(h => h.toDate)
          // The new codeoperation is one more than the highest already used for this qualitometer,
          // so numbering is per qualitometer and starts at 1 when it has none (COALESCE turns the
          // empty MAX into 0). Example: existing codes 1, 2 and 4 give 5.
          val id: Option[Double] = SQL"""
                        INSERT INTO qualitometres_points_operations (
                            codequalitometre,
                            codeoperation,
                            datedebut,
                            heuredebut,
                            datefin,
                            heurefin,
                            commentaires,
                            codepoint,
                            codeproducteur,
                            supportbiologique,
                            qualification,
                            statut,
                            localisation,
                            jobexecutionid
                        ) VALUES (
                            ${operation.qualitometer},
                            (SELECT COALESCE(MAX(codeoperation),0) + 1
                            FROM qualitometres_points_operations
                            WHERE codequalitometre=${operation.qualitometer}),
                            ${operation.start.toDate},
                            $hourStart,
                            $end,
                            $hourEnd,
                            ${operation.comment},
                            ${operation.point},
                            ${operation.producer},
                            ${operation.support},
                            ${operation.qualification},
                            ${operation.status},
                            ${operation.localization},
                            $jobExecutionId
                        )
                        RETURNING codeoperation
                    """.as(scalar[Option[Double]].single)
          logUtil.info(s"Insert operation : $id")
          id
        }
    }
  }

  /**
    * Update an operation
    *
    * @param field field to update
    * @param value value to set
    * @param id operation id
    * @param qualitometerId qualitometer id, as operation numbers are only unique within their qualitometer
    */
  def update(field: String, value: Any, id: Double, qualitometerId: Double): Unit = {
    database.withConnection { implicit c =>
      val sql = AbstractDao.update("qualitometres_points_operations", List(field), Seq("codeoperation", "codequalitometre"))
      // Only Int, String, Long, Double and DateTime are accepted. Any other type, or null, throws
      // a MatchError before the update runs.
      val parameterValue = value match {
        case v: Int => ParameterValue.toParameterValue(v)
        case v: String => ParameterValue.toParameterValue(v)
        case v: Long => ParameterValue.toParameterValue(v)
        case v: Double => ParameterValue.toParameterValue(v)
        case v: DateTime => ParameterValue.toParameterValue(v.toDate)
      }
      sql.on(NamedParameter(field, parameterValue), 'codeoperation -> id, 'codequalitometre -> qualitometerId).execute()
    }
  }

  /**
    * Method which find an operation by date, producer, support and qualitometer
    *
    * @param start start date
    * @param hour hour of start
    * @param producer operation group
    * @param support support
    * @param qualitometerId qualitometer's id
    * @return an option containing an operation if request match with an operation
    */
  def findByDate(start: DateTime, hour: Option[DateTime], producer: Option[Double], support : Option[Double], qualitometerId: Double): Option[Operation] = {
    database.withConnection {
      implicit c =>
        val startHour = hour.map(h => h.toDate)
        //Try to find operation with producer
          SQL"""SELECT * FROM qualitometres_points_operations
                  WHERE codequalitometre=$qualitometerId
                  AND datedebut=${start.toDate}
                  AND codeproducteur=$producer
                  AND supportbiologique IS NOT DISTINCT FROM $support
                  LIMIT 1""".as(Operation.parser.singleOpt) match {
            case Some(operationWithProducer) =>{
              logUtil.info(s"(Result) Find operation : ${start.toDate} - $producer - $support")
              Some(operationWithProducer)
            }
            case None => {
              logUtil.info(s"None operation with producer : ${start.toDate} - null - $support")
              // Try to find operation without producer
              SQL"""SELECT * FROM qualitometres_points_operations
                      WHERE codequalitometre=$qualitometerId
                      AND datedebut=${start.toDate}
                      AND codeproducteur is null
                      AND supportbiologique IS NOT DISTINCT FROM $support
                      LIMIT 1""".as(Operation.parser.singleOpt) match{
                // The update touches every producer-less row with this qualitometer, date and
                // support, not only the one read. The returned operation is the row as read before
                // the update, so its producer is still empty.
                case Some(operationWithoutProducer) => {
                  // Update operation
                  SQL"""UPDATE qualitometres_points_operations
                                 SET codeproducteur=$producer
                               WHERE codequalitometre=$qualitometerId
                               AND datedebut=${start.toDate}
                               AND codeproducteur is null
                               AND supportbiologique IS NOT DISTINCT FROM $support
                               """.execute()
                  logUtil.info(s"(Without producer) Find operation and update producer : ${start.toDate} - null - $support")
                  Some(operationWithoutProducer)
                }
                case None =>
                  logUtil.info(s"(Without producer none) None operation : ${start.toDate} - null - $support")
                  None
              }
            }
          }
    }
  }

  /**
    * Get the last operation a specific qualitometer for SIE
    *
    * @param bssCode BSS code of the qualitometer
    * @return option operation
    */
  def getLastOperation(bssCode : String) : Option[Operation] ={
    database.withConnection { implicit c =>
      val table = analysesTable(bssCode)
      // The qualitometer comes from the first row of the analyses table. With an empty or missing
      // table, or no operation, single fails and Try yields None.
      Try(SQL("select * from qualitometres_points_operations where datedebut=" +
        s"(select max(datedebut) from qualitometres_points_operations where codequalitometre=" +
        s"(select codequalitometre from $table limit 1)) and codequalitometre=" +
        s"(select codequalitometre from $table limit 1) limit 1").as(Operation.parser.single)).toOption
    }
  }

  /**
   * The quoted name stays one identifier, and any embedded double quote is doubled. Example: code
   * "BSS01" gives "analyses_bss01" with its quotes.
   */
  private def analysesTable(code: String): String =
    "\"" + ("analyses_" + code).toLowerCase(java.util.Locale.ROOT).replace("\"", "\"\"") + "\""

  /**
    * Delete all analyses, samples and operations of a qualitometer
    *
    * @param code code of the analyses table
    * @param qualitometerId qualitometer's id
    */
  override def purgeAll(code: String, qualitometerId: Double) : Unit = {
    database.withConnection { implicit c =>
      // Each delete is its own Try, so a failure such as a missing analyses table neither stops
      // the later deletes nor reaches the caller. Analyses go before samples and samples before
      // operations, so rows that point to a sample or operation are gone before it is.
      Try(SQL"delete from #${analysesTable(code)}".execute)
      Try(SQL"delete from prelevements where codequalitometre=$qualitometerId".execute)
      Try(SQL"delete from qualitometres_points_operations where codequalitometre=$qualitometerId".execute)
    }
  }

  /**
    * Delete the operations starting from a date, with their samples and analyses
    *
    * @param code code of the analyses table
    * @param qualitometerId qualitometer's id
    * @param beginDate date from which operations are deleted
    */
  override def purgeData(code: String, qualitometerId: Double, beginDate: DateTime) : Unit = {
    database.withConnection { implicit c =>
      // The date bound is inclusive, so operations starting exactly at beginDate are removed too.
      SQL"select * from qualitometres_points_operations where codequalitometre=$qualitometerId and datedebut >= ${beginDate.toDate}".as(Operation.parser.*)
        .foreach(operation => {
          SQL"select * from prelevements where codequalitometre=$qualitometerId and codeoperation=${operation.id}".as(Sample.parser.*)
            .foreach(prelevement => {
              // Only the analyses delete is shielded. A failure deleting the sample propagates and
              // stops the remaining purge.
              Try(SQL"delete from #${analysesTable(code)} where numprelevement=${prelevement.id}".execute)
              SQL"delete from prelevements where codequalitometre=$qualitometerId and numprelevement=${prelevement.id}".execute

            })
          SQL"delete from qualitometres_points_operations where codequalitometre=$qualitometerId and codeoperation=${operation.id}".execute
        })
    }
  }

}
