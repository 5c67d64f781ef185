/*
 * Record of one hydrometry reading, with an optional value and an integer type code.
 */
package quavoTro.model

import org.joda.time.DateTime

case class HydrometryData(
    date: DateTime,
    hour: DateTime,
    value: Option[Double],
    dataType: Int)
