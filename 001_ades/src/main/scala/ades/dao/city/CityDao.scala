/*
 * Reads and updates rows of the communes table through the injected Play Database. One method
 * reads every row with CityCoordinates.parser. The two others write either coordinates or contact
 * details for each city code.
 */
package ades.dao.city

import javax.inject.Inject

import ades.model.CityCoordinates
import anorm._
import play.api.db.Database

class CityDao @Inject()(database: Database) {

  def getAllCities(): Seq[CityCoordinates] = database.withConnection { implicit c =>
    SQL"select * from communes".as(CityCoordinates.parser.*)
  }

  /**
   * Returns the number of cities updated.
   */
  def setCityCenters(cities: Seq[CityCoordinates]): Int = database.withTransaction { implicit c =>
    // Each update matches by codecommune, so a city whose code has no row adds 0; three matched
    // cities sum to 3. The transaction rolls back the whole batch if any update throws.
    cities.map(city =>
      SQL"update communes set x = ${city.x}, y = ${city.y}, projection = ${city.projection} where codecommune = ${city.code}"
        .executeUpdate()).sum
  }

  def setEmailAndPhone(cities: Seq[CityCoordinates]): Int = database.withTransaction { implicit c =>
    cities.map(city =>
      SQL"update communes set email = ${city.email}, telephone = ${city.phone} where codecommune = ${city.code}"
        .executeUpdate()).sum
  }
}
