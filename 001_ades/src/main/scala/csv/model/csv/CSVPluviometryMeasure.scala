package csv.model.csv

import org.joda.time.DateTime

/**
  * Pluviometric measure from CSV files
  *
  * @param date date of measure
  * @param hour hour of measure (by default same value of "date")
  * @param rain rain value
  * @param effectiveRain effective rain value
  * @param etp etp value
  * @param value1 value1 value
  * @param value2 value2 value
  * @param value3 value3 value
  */
case class CSVPluviometryMeasure(date: DateTime,
                                 hour: DateTime,
                                 rain: Option[Double] = None,
                                 effectiveRain: Option[Double] = None,
                                 etp: Option[Double] = None,
                                 value1: Option[Double] = None,
                                 value2: Option[Double] = None,
                                 value3: Option[Double] = None)

object CSVPluviometryMeasure {
  /**
   * dataColumn must hold every key read here, with "date" defined, or this throws; a mapped cell
   * that is empty or non-numeric throws NumberFormatException.
   */
  def toCSVMeasure(csvLine: Array[String],
                   dataColumn: Map[String, Option[Int]],
                   dtf: org.joda.time.format.DateTimeFormatter,
                   factor: Double,
                   offset: Double,
                   hourWithDate: Boolean): CSVPluviometryMeasure = {

    val date: DateTime = if (hourWithDate) {
      dtf.parseDateTime(csvLine(dataColumn("date").get))
    } else if (dataColumn("hour").isDefined) {
      // The two cells are joined with ":", so dtf must parse that form, e.g. "01/02/2020" and "10"
      // give "01/02/2020:10".
      dtf.parseDateTime(csvLine(dataColumn("date").get) + ":" + (csvLine(dataColumn("hour").get)))
    } else {
      dtf.parseDateTime(csvLine(dataColumn("date").get))
    }

    // The same parsed instant fills both date and hour, so hour always equals date.
    CSVPluviometryMeasure(date,
      date,
      rain = dataColumn("rain").map(column => csvLine(column).toDouble),
      effectiveRain = dataColumn("effectiveRain").map(column => csvLine(column).toDouble),
      etp = dataColumn("etp").map(column => csvLine(column).toDouble),
      value1 = dataColumn("value1").map(column => csvLine(column).toDouble),
      value2 = dataColumn("value2").map(column => csvLine(column).toDouble),
      value3 = dataColumn("value3").map(column => csvLine(column).toDouble)
    )
  }
}
