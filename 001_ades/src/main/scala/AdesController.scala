/*
 * Dispatches each JSON message received from RabbitMQ to the SIQ or SIES controller according to
 * its routing key. getRoutingKey supplies the ADES topic this model is bound to.
 */
import javax.inject._

import ades.controller.{SiesController, SiqController}
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import api.Model
import play.api.libs.json.JsValue

/**
  * Controls message received from RabbitMQ
  */
@Singleton
class AdesController @Inject() (siqController: SiqController, siesController: SiesController) extends Model {

  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
        case IntegrationEngineRouting.INTEGRATION_ADES_SIQ =>
          siqController.execute(message)
        case IntegrationEngineRouting.INTEGRATION_ADES_SIES =>
          siesController.execute(message)
        // Any other key is only logged, so the message is dropped and no error is raised.
        case key: String => logUtil.info("Bad routing key => " + key)
      }
  }

  override def getRoutingKey(): String =
    IntegrationEngineRouting.ADES_MODEL_TOPIC

}
