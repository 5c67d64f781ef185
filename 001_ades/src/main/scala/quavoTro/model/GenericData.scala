/*
 * Holds one timestamped reading with an optional value and type code, and copies it unchanged into
 * piezometry, pluviometry or hydrometry records.
 */
package quavoTro.model

import org.joda.time.DateTime

case class GenericData(
    date: DateTime,
    hour: DateTime,
    value: Option[Double],
    dataType: Int) {
  /**
   * Each converter passes the same four fields, in order.
   */
  def toPiezometryData: PiezometryData = {
    PiezometryData(date, hour, value, dataType)
  }
  def toPluviometryData: PluviometryData = {
    PluviometryData(date, hour, value, dataType)
  }

  def toHydrometryData: HydrometryData = {
    HydrometryData(date, hour, value, dataType)
  }
}

object GenericData
