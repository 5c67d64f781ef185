// Stand-in for the maker's messaging library (not served): building an object that mixes in Topic
// binds a queue of its own to the routing-key pattern of initTopic and hands each message to the
// handler, as JSON, with the message's routing key.
package fr.belrabex.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client.DeliverCallback
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

trait Topic {
  def initTopic(): (String, (String, JsValue) => Unit)

  private val (pattern, handler) = initTopic()
  private val channel = Broker.channel()
  private val queue = channel.queueDeclare().getQueue
  channel.queueBind(queue, Broker.exchange, pattern)
  private val onMessage: DeliverCallback = (_, delivery) => {
    val routingKey = delivery.getEnvelope.getRoutingKey
    Try(Json.parse(new String(delivery.getBody, UTF_8))) match {
      case Success(json) => handler(routingKey, json)
      case Failure(e) => play.api.Logger("application").error(s"Unreadable message on $routingKey: ${e.getMessage}")
    }
  }
  channel.basicConsume(queue, true, onMessage, (_: String) => ())
}
