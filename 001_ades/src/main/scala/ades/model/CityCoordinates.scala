/*
 * Carries one row of the communes table, with every column optional, together with the Anorm
 * parser that builds it.
 */
package ades.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class CityCoordinates(code: Option[String],
                           countryCode: Option[String] = None,
                           x: Option[Double] = None,
                           y: Option[Double] = None,
                           projection: Option[Int] = None,
                           email: Option[String] = None,
                           phone: Option[String] = None)

object CityCoordinates {
  /**
   * Each column is read by name as an Option, so a NULL gives None. The ~ chain is matched in
   * constructor order, so a new column must be added in both places.
   */
  val parser: RowParser[CityCoordinates] = {
    get[Option[String]]("codecommune") ~
    get[Option[String]]("codepays") ~
    get[Option[Double]]("x") ~
    get[Option[Double]]("y") ~
    get[Option[Int]]("projection") ~
    get[Option[String]]("email") ~
    get[Option[String]]("telephone") map {
      case code ~ countryCode ~ x ~ y ~ projection ~ email ~ phone =>
        CityCoordinates(code, countryCode, x, y, projection, email, phone)
    }
  }
}
