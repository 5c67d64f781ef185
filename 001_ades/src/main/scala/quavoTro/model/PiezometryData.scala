/*
 * Immutable piezometry reading whose value may be absent; the three trailing optional strings
 * default to None.
 */
package quavoTro.model

import org.joda.time.DateTime

case class PiezometryData(date: DateTime, hour: DateTime, value: Option[Double], dataType: Int,  status: Option[String] = None, qualification: Option[String] = None, obtainingMode: Option[String] = None)
