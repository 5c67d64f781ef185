// Stand-in for the maker's messaging library (not served): the routing keys of the integration
// engine. A *_TOPIC is the pattern a controller listens on; the others are the keys of its jobs.
package fr.belrabex.rabbitmq.api.constant

object IntegrationEngineRouting {
  val ADES_MODEL_TOPIC = "integration.ades.*"
  val INTEGRATION_ADES_SIQ = "integration.ades.siq"
  val INTEGRATION_ADES_SIES = "integration.ades.sies"
  val INTEGRATION_AQUABOX_TOPIC = "integration.aquabox.*"
  val INTEGRATION_AQUABOX_PIEZO = "integration.aquabox.piezo"
  val INTEGRATION_CHECK_TOPIC = "integration.check.*"
  val INTEGRATION_CHECK_PIEZO = "integration.check.piezo"
  val INTEGRATION_CITY_TOPIC = "integration.city.*"
  val INTEGRATION_CITY_CENTERS = "integration.city.centers"
  val INTEGRATION_CSV_TOPIC = "integration.csv.*"
  val INTEGRATION_CSV_ALL = "integration.csv.all"
  val INTEGRATION_SCADA_TOPIC = "integration.scada.*"
  val INTEGRATION_SCADA_PIEZO = "integration.scada.piezo"
}
