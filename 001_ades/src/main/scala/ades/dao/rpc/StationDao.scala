/*
 * Wraps the station service's RPC routes as blocking methods. Each public method builds a small
 * JSON request from a code, an id or a job execution id, and sends it on a StationRouting key
 * through the inherited Producer. The reply is decoded with the Reads of the method's return type.
 * The methods share no state beyond the producer, and each one holds its thread until the reply
 * comes or two minutes pass.
 */
package ades.dao.rpc

import javax.inject.{Inject, Singleton}

import ades.domain.{AdesStation, Station}
import ades.domain.sies.{AltimetrySystem, Landmark}
import ades.domain.siq.QualitometerPoint
import fr.belrabex.rabbitmq.api.Producer
import fr.belrabex.rabbitmq.api.constant.StationRouting._
import play.api.libs.json.{JsObject, Json, Reads}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

/**
 * The stations live in the station service: each call is a request to it, answered in JSON.
 */
@Singleton
class StationDao @Inject()() extends Producer {

  /**
   * Await.result throws a TimeoutException after two minutes and rethrows the failure of a failed
   * RPC future, so callers see a failed call as an exception rather than as an empty result.
   */
  private def call[T: Reads](routingKey: String, request: JsObject): T =
    Await.result(sendRPC[T](routingKey, request.toString()), 2 minutes)

  def getQualitometer(code: String): Station = call[Station](QUALITOMETER_READ, Json.obj("code" -> code))

  def getPiezometer(code: String): Station = call[Station](PIEZOMETER_READ, Json.obj("code" -> code))

  def createAdesStation(code: String): AdesStation = call[AdesStation](ADES_STATION_CREATE, Json.obj("code" -> code))

  def deleteQualitometerStation(id: Int): Int = call[Int](QUALITOMETER_DELETE, Json.obj("id" -> id))

  def deletePiezometerStation(id: Int): Int = call[Int](PIEZOMETER_DELETE, Json.obj("id" -> id))

  def deleteQualitometerData(code: String): Int = call[Int](QUALITOMETER_DATA_DELETE, Json.obj("code" -> code))

  def deletePiezometerData(code: String): Int = call[Int](PIEZOMETER_DATA_DELETE, Json.obj("code" -> code))

  /**
   * The qualitometer form takes an Int id and the piezometer form a Long; both send the pair under
   * the same JSON keys.
   */
  def updateQualitometerExecutionId(jobExecutionId: Long, id: Int): Int =
    call[Int](QUALITOMETER_EXECUTION_UPDATE, Json.obj("jobExecutionId" -> jobExecutionId, "id" -> id))

  def updatePiezometerExecutionId(jobExecutionId: Long, id: Long): Int =
    call[Int](PIEZOMETER_EXECUTION_UPDATE, Json.obj("jobExecutionId" -> jobExecutionId, "id" -> id))

  def getQualitometerPoints(code: String): Seq[QualitometerPoint] =
    call[Seq[QualitometerPoint]](QUALITOMETER_POINTS_READ, Json.obj("code" -> code))

  def getPiezometerLandmark(code: String): Seq[Landmark] = call[Seq[Landmark]](PIEZOMETER_LANDMARKS_READ, Json.obj("code" -> code))

  def getPiezometerAltimetry(code: String): Seq[AltimetrySystem] =
    call[Seq[AltimetrySystem]](PIEZOMETER_ALTIMETRY_READ, Json.obj("code" -> code))
}
