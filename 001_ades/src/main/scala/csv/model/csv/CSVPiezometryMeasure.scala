/*
 * Turns one split CSV row into a piezometry measure, finding each value through a map from field
 * name to optional column index. The date is parsed with the given formatter, and each numeric
 * field is filled only when its column is mapped.
 */
package csv.model.csv

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

case class CSVPiezometryMeasure(
    date: DateTime,
    hour: DateTime,
    depth: Option[Double] = None,
    temperature: Option[Double] = None,
    conductivity: Option[Double] = None,
    ph: Option[Double] = None,
    flow: Option[Double] = None,
    sample: Option[Double] = None)

object CSVPiezometryMeasure {
  def toCSVMeasure(csvLine: Array[String], dataColumn: Map[String, Option[Int]],
    dtf: DateTimeFormatter, factor: Double, offset: Double, hourWithDate: Boolean): CSVPiezometryMeasure = {

    val date = if (hourWithDate) {
      dtf.parseDateTime(csvLine(dataColumn("date").get))
    } else {
      // The date and hour cells are joined with a colon, so "12/03/2020" and "14:30" become
      // "12/03/2020:14:30", which dtf must match.
      if (dataColumn("hour").isDefined) {
        dtf.parseDateTime(csvLine(dataColumn("date").get) + ":" + csvLine(dataColumn("hour").get))
      } else {
        dtf.parseDateTime(csvLine(dataColumn("date").get))
      }
    }

    // hour receives the same combined value as date.
    CSVPiezometryMeasure(
      date = date,
      hour = date, //TODO : à supprimer du modèle !
      depth = for (column <- dataColumn("depth")) yield csvLine(column).toDouble,
      temperature = for (column <- dataColumn("temperature")) yield csvLine(column).toDouble,
      conductivity = for (column <- dataColumn("conductivity")) yield csvLine(column).toDouble,
      ph = for (column <- dataColumn("ph")) yield csvLine(column).toDouble,
      flow = for (column <- dataColumn("flow")) yield csvLine(column).toDouble,
      sample = for (column <- dataColumn("sample")) yield csvLine(column).toDouble)

  }
}
