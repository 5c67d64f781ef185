// Stand-in for the maker's messaging library (not served): publishing on the topic exchange of
// the real broker, and request/reply through RabbitMQ's direct reply-to.
package fr.belrabex.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

import com.rabbitmq.client.{AMQP, DeliverCallback}
import fr.belrabex.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsSuccess, Json, Reads}

import scala.concurrent.{Future, Promise}

trait Producer {
  def logUtil: LogUtil = Producer.log

  def sendTopic(routingKey: String, message: String): Unit = {
    val channel = Broker.channel()
    try channel.basicPublish(Broker.exchange, routingKey, null, message.getBytes(UTF_8))
    finally channel.close()
  }

  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] = {
    val promise = Promise[T]()
    val channel = Broker.channel()
    val correlationId = UUID.randomUUID().toString
    val onReply: DeliverCallback = (_, delivery) =>
      if (delivery.getProperties.getCorrelationId == correlationId) {
        promise.complete(Json.parse(new String(delivery.getBody, UTF_8)).validate[T] match {
          case JsSuccess(value, _) => scala.util.Success(value)
          case e: JsError => scala.util.Failure(new IllegalStateException(s"Bad answer to $routingKey: " + JsError.toJson(e)))
        })
        Future(channel.close())(scala.concurrent.ExecutionContext.global)
      }
    channel.basicConsume("amq.rabbitmq.reply-to", true, onReply, (_: String) => ())
    val properties = new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo("amq.rabbitmq.reply-to").build()
    channel.basicPublish(Broker.exchange, routingKey, properties, message.getBytes(UTF_8))
    promise.future
  }
}

object Producer {
  private val log = new LogUtil
}
