// Stand-in for the maker's messaging library (not served): one connection to the real RabbitMQ
// broker and its topic exchange. Host, port and exchange come from the environment.
package fr.belrabex.rabbitmq.api

import java.util.concurrent.Executors

import com.rabbitmq.client.{Channel, ConnectionFactory}

object Broker {
  val exchange: String = sys.env.getOrElse("RABBITMQ_EXCHANGE", "integration")

  lazy val connection = {
    val factory = new ConnectionFactory()
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.setPort(sys.env.getOrElse("RABBITMQ_PORT", "5672").toInt)
    // Consumers may wait on a reply from another channel, so each delivery gets a thread.
    factory.newConnection(Executors.newCachedThreadPool())
  }

  def channel(): Channel = {
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, "topic")
    channel
  }
}
