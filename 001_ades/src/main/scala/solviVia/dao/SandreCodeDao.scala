/*
 * Loads every Sandre code through a blocking RPC call made by the inherited Producer.
 */
package solviVia.dao

import javax.inject.{Inject, Singleton}

import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.StationRouting._
import solviVia.model.SandreCode
import solviVia.model.SandreCode._
import play.api.libs.json.Json._

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

@Singleton
class SandreCodeDao @Inject() () extends Producer {
  /**
   * Sends an empty JSON object as the request and blocks the caller for up to two minutes; if no
   * reply arrives in time, Await.result throws a TimeoutException.
   */
  def getAll: Seq[SandreCode] = Await.result(sendRPC[Seq[SandreCode]](SANDRE_CODE_ALL_READ, obj().toString()), 2 minutes)
}
