/*
 * A rain-gauge measure record with three builders: one from a database row, one from JSON, and one
 * from an incoming SynopMeasureInput. The stored day and the time of day live in two separate
 * DateTime fields.
 */
package synop.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import synop.domain.SynopMeasureInput

case class Measure(date : DateTime,
                   hour : DateTime,
                   rain : Option[Double],
                   continuity : Int,
                   obtentionMode : String,
                   precision : Double) {
}

object Measure {
  implicit val parser: RowParser[Measure] = {
    get[DateTime]("datecreation") ~
    get[DateTime]("heure") ~
    get[Option[Double]]("pluie") ~
    get[Int]("continuite") ~
    get[String]("modeobtention") ~
    get[Double]("precision") map {
      // Columns are bound by position in the order they were chained above, so reordering the
      // getters without reordering this pattern swaps values of matching types.
      case date ~ hour ~ rain ~ continuity ~ obtentionMode ~ precision =>
        Measure(date, hour, rain, continuity, obtentionMode, precision)
    }
  }

  /**
   * "rain" may be missing or null and then becomes None; every other field is required, so the
   * read fails if any is absent.
   */
  implicit val PluviometerMeasureRead : Reads[Measure] = (
    (JsPath \ "date").read[DateTime] and
    (JsPath \ "hour").read[DateTime] and
    (JsPath \ "rain").readNullable[Double] and
    (JsPath \ "continuity").read[Int] and
    (JsPath \ "obtentionMode").read[String] and
    (JsPath \ "precision").read[Double]
  )(Measure.apply _)

  def parse(pluviometerMeasureInput: SynopMeasureInput): Measure = {
    // Truncates to midnight of the measure's day, e.g. 2021-03-05 14:30 becomes 2021-03-05 00:00.
    val date = pluviometerMeasureInput.measureDate
      .withHourOfDay(0)
      .withMinuteOfHour(0)
      .withSecondOfMinute(0)
      .withMillisOfSecond(0)
    // Keeps only the time of day, placed on a fixed reference date
    val hour = pluviometerMeasureInput.measureDate
      .withYear(2000)
      .withMonthOfYear(12)
      .withDayOfMonth(30)
    // Continuity 0, mode "A" and precision 0 are fixed for every parsed input; rain passes through
    // unchanged, even when None.
    new Measure(date, hour, pluviometerMeasureInput.measure, 0, "A", 0)
  }

}
