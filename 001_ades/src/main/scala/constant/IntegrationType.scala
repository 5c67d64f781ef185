package constant

/**
 * Both data values contain DATA, which is how the controllers recognise a data integration.
 */
object IntegrationType {
  val STATION_INTEGRATION = "STATION_INTEGRATION"
  val DATA = "DATA"
  val DATA_INTEGRATION = "DATA_INTEGRATION"
  val DATA_FULL_INTEGRATION = "DATA_FULL_INTEGRATION"
}
