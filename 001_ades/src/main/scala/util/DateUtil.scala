/*
 * Shared Joda-Time formatters for a day-first date with minutes, an ISO-style date, and a time of
 * day.
 */
package util

import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}

object DateUtil {
  val fullFormater: DateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")
  val dateFormater: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
  val hourFormater: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss")

}
