/*
 * Immutable pluviometry reading with separate date and hour timestamps and an optional value.
 */
package quavoTro.model

import org.joda.time.DateTime

case class PluviometryData(date: DateTime, hour: DateTime, value: Option[Double], dataType: Int)
