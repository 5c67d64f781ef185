/*
 * Subscribes an implementing class to the routing key it returns and runs each message through a
 * wrapper that reads the job execution id, calls execute, then publishes a completion event.
 */
package api

import domain.ModelInput
import fr.belrabex.rabbitmq.api.{Producer, Topic}
import fr.belrabex.rabbitmq.api.constant.JobRouting
import play.api.libs.json.{JsError, JsSuccess, JsValue, Json}

trait Model extends Producer with Topic {
  override def initTopic(): (String, (String, JsValue) => Unit) = (getRoutingKey(), executeWrapper _)

  def getRoutingKey(): String

  def executeWrapper(routingKey: String, message: JsValue): Unit = {
    message.validate(ModelInput.defaultRead) match {
      case success: JsSuccess[Long] =>
        try {
          this.execute(routingKey, message);
        } catch {
          case e: Exception =>
            logUtil.error(s"Execution n°${success.get} threw an exception :\n${e.getMessage} \n ${e.getStackTrace.map(_.toString).mkString("\n")}")
        }
        // Runs even when execute threw, because that exception is caught and logged above, so the
        // job is reported complete either way.
        sendTopic(JobRouting.JOB_EXECUTION_COMPLETE, (Json.obj("jobExecutionId" -> success.get)).toString())
      // Without a readable id, execute is skipped and no completion event is sent.
      case e: JsError => logUtil.error(s"Error validate Json to get jobExecutionId :\n${JsError.toJson(e).toString()}")
    }
  }

  def execute(routingKey: String, message: JsValue): Unit
}
