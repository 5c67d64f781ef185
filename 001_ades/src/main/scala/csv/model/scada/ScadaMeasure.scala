/*
 * Builds ScadaMeasure records, each a date, an hour and optional readings, from CSV rows.
 * toScadaMeasure reads every reading from one row through a column-name map. toAquaboxMeasure
 * fills only the reading whose type code equals the tuple's first element, and leaves the others
 * None.
 */
package csv.model.scada

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import play.libs.F.Tuple

case class ScadaMeasure(date: DateTime,
                        hour: DateTime,
                        depth: Option[Double] = None,
                        temperature: Option[Double] = None,
                        conductivity: Option[Double] = None,
                        ph: Option[Double] = None,
                        flow: Option[Double] = None,
                        sample: Option[Double] = None)

object ScadaMeasure {

  /**
   * A missing map key or a non-numeric cell throws instead of yielding None, so every reading is
   * Some on success.
   */
  def toScadaMeasure(csvLine: Array[String],
                     dataColumn: Map[String, Int],
                     dtf: DateTimeFormatter,
                     htf: DateTimeFormatter) = {
    ScadaMeasure(
      date = dtf.parseDateTime(csvLine(dataColumn("date"))),
      hour = htf.parseDateTime(csvLine(dataColumn("date")) + ":" + csvLine(dataColumn("hour"))),
      depth = Some(csvLine(dataColumn("depth")).toDouble),
      temperature = Some(csvLine(dataColumn("temperature")).toDouble),
      conductivity = Some(csvLine(dataColumn("conductivity")).toDouble),
      ph = Some(csvLine(dataColumn("ph")).toDouble),
      flow = Some(csvLine(dataColumn("flow")).toDouble),
      sample = Some(csvLine(dataColumn("sample")).toDouble))
  }

  def toAquaboxMeasure(date: DateTime, hour: DateTime, lines: Array[String], dataColumn: Tuple[Int, Int], factor: Double, offset: Double) = {

    // Type codes are 3 depth, 4 flow, 5 temperature, 6 conductivity, 7 pH; sample is never set.
    ScadaMeasure(
      date = date,
      hour = hour,
      depth = getDataColumn(dataColumn, lines, 3, factor, offset),
      temperature = getDataColumn(dataColumn, lines, 5, factor, offset),
      conductivity = getDataColumn(dataColumn, lines, 6, factor, offset),
      ph = getDataColumn(dataColumn, lines, 7, factor, offset),
      flow = getDataColumn(dataColumn, lines, 4, factor, offset))
  }

  // Scaled value of the line when its data type matches the requested one, else None
  private def getDataColumn(dataColumn: Tuple[Int, Int], lines: Array[String], dataType: Int, factor: Double, offset: Double): Option[Double] = {

    if(dataColumn._1 == dataType)
      // For example, factor 0.1, offset 2 and a cell of "150" give 0.1 * 150 + 2 = 17.0.
      Some(factor * lines(dataColumn._2).toDouble + offset)
    else None
  }
}
