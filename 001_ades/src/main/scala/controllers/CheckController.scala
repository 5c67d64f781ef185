/*
 * Takes messages from the integration check topic through Model and passes piezometer check
 * messages to the injected PiezometerController.
 */
package controllers

import api.Model
import check.controller.PiezometerController
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import javax.inject.{Inject, Singleton}
import play.api.libs.json.JsValue

@Singleton
class CheckController @Inject() (piezometerController: PiezometerController) extends Model {
  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case IntegrationEngineRouting.INTEGRATION_CHECK_PIEZO =>
        piezometerController.execute(message)
      // Other keys are only logged and return normally, so Model still sends the completion event.
      case _: String =>
        logUtil.info("Bad routing key => " + routingKey)
    }
  }

  override def getRoutingKey(): String = {
    IntegrationEngineRouting.INTEGRATION_CHECK_TOPIC
  }
}
