/*
 * Routes AquaBox integration messages by routing key to the piezometer controller and reports the
 * AquaBox topic constant through getRoutingKey.
 */
package csv.controllers

import api.Model
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import javax.inject.{Inject, Singleton}
import play.api.libs.json.JsValue

@Singleton
class AquaBoxController  @Inject() (aquaBoxPiezometerController: AquaBoxPiezometerController) extends Model {

  /**
   * Only INTEGRATION_AQUABOX_PIEZO reaches the piezometer controller; other keys are logged, yet
   * executeWrapper still sends completion.
   */
  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case IntegrationEngineRouting.INTEGRATION_AQUABOX_PIEZO =>
        aquaBoxPiezometerController.execute(message)
      // The type pattern matches any non-null string, so a null routingKey raises a MatchError
      // instead of being logged.
      case _: String =>
       logUtil.info(s"Bad routing key => $routingKey")
    }
  }

  /**
   * Returns the topic constant, not the piezo key that execute matches.
   */
  override def getRoutingKey(): String = {
    IntegrationEngineRouting.INTEGRATION_AQUABOX_TOPIC
  }
}
