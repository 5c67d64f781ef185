/*
 * Models a sampling operation of a qualitometer. OperationParser builds it from ADES XML, and the
 * parser reads it back from the database.
 */
package ades.model.siq

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

/**
 * id stays None until the database assigns one. start is the only required date; the end date and
 * both hours are optional.
 */
case class Operation(id: Option[Double],
                     qualitometer: Double,
                     start: DateTime,
                     hourStart: Option[DateTime],
                     end: Option[DateTime],
                     hourEnd: Option[DateTime],
                     comment: Option[String],
                     point: Option[Double],
                     producer: Option[Double],
                     support: Option[Double],
                     qualification: Option[Double],
                     status: Option[Double],
                     localization: Option[String])

object Operation {
  /**
   * Reads a row of qualitometres_points_operations.
   */
  val parser: RowParser[Operation] = {
    // codequalitometre and datedebut are read without Option, so a NULL in either one fails the
    // row, while every other column may be NULL. The thirteen values are matched in constructor
    // order.
    get[Option[Double]]("codeoperation") ~
    get[Double]("codequalitometre") ~
    get[DateTime]("datedebut") ~
    get[Option[DateTime]]("heuredebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[DateTime]]("heurefin") ~
    get[Option[String]]("commentaires") ~
    get[Option[Double]]("codepoint") ~
    get[Option[Double]]("codeproducteur") ~
    get[Option[Double]]("supportbiologique") ~
    get[Option[Double]]("qualification") ~
    get[Option[Double]]("statut") ~
    get[Option[String]]("localisation") map {
      case id ~ qualitometer ~ start ~ hourStart ~ end ~ hourEnd ~ comment ~ point ~ producer ~ support ~
        qualification ~ status ~ localization =>
        Operation(id, qualitometer, start, hourStart, end, hourEnd, comment, point, producer, support,
          qualification, status, localization)
    }
  }
}
