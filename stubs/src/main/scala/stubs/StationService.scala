// Stand-in for the station service (another server, not served): answers StationDao's and
// SandreCodeDao's requests on the broker from the database (station-schema.sql and the data tables).
package stubs

import java.nio.charset.StandardCharsets.UTF_8

import anorm._
import anorm.SqlParser.scalar
import com.rabbitmq.client.{AMQP, DeliverCallback}
import fr.belrabex.rabbitmq.api.Broker
import fr.belrabex.rabbitmq.api.constant.StationRouting._
import play.api.db.Databases
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

object StationService extends App {
  org.slf4j.LoggerFactory.getLogger("ROOT").asInstanceOf[ch.qos.logback.classic.Logger].setLevel(ch.qos.logback.classic.Level.INFO)
  val db = Databases("org.postgresql.Driver", sys.env.getOrElse("DB_URL", "jdbc:postgresql://localhost:5432/backend"),
    config = Map("username" -> sys.env.getOrElse("DB_USER", "backend"), "password" -> sys.env.getOrElse("DB_PASSWORD", "backend")))
  val (qualitometers, piezometers) = ("station_qualitometers", "station_piezometers")

  def millis(column: String) = s"(extract(epoch FROM $column::timestamptz) * 1000)::bigint"

  def answer(key: String, request: JsValue): Option[JsValue] = db.withTransaction { implicit c =>
    lazy val code = (request \ "code").as[String]
    lazy val station = (request \ "id").as[Long]
    def id(table: String, code: String = code) =
      SQL(s"SELECT id FROM $table WHERE code = {code}").on("code" -> code).as(scalar[Int].singleOpt)
    def create(table: String, code: String) = {
      SQL(s"INSERT INTO $table (code) VALUES ({code}) ON CONFLICT DO NOTHING").on("code" -> code).executeUpdate()
      id(table, code).get
    }
    // Deletes the rows (of one qualitometer, if given) of the table, if it exists and its name is plain.
    def purge(table: String, qualitometer: Option[Int] = None): Int = {
      val name = table.toLowerCase(java.util.Locale.ROOT)
      if (!name.matches("\\w+") || !SQL("SELECT to_regclass({name}) IS NOT NULL").on("name" -> name).as(scalar[Boolean].single)) 0
      else qualitometer.fold(SQL(s"DELETE FROM $name").executeUpdate())(id =>
        SQL(s"DELETE FROM $name WHERE codequalitometre = {id}").on("id" -> id).executeUpdate())
    }
    // The rows as a JSON array of json_build_object(fields).
    def list(fields: String, from: String, params: NamedParameter*) = Json.parse(SQL("SELECT coalesce(json_agg(" +
      s"json_build_object($fields)), '[]')::text FROM $from").on(params: _*).as(scalar[String].single))
    def ofCode(table: String, owner: String, fields: String) =
      list(fields, s"$table WHERE code = {code}", "id" -> id(owner).getOrElse(0), "code" -> code)
    def dated(table: String, field: String, column: String) = ofCode(table, piezometers,
      s"'idPiezo', {id}, 'startDate', ${millis("datedebut")}, 'endDate', ${millis("datefin")}, '$field', $column")
    def read(table: String) = id(table).fold(Json.obj())(id => Json.obj("id" -> id))
    def delete(table: String) = Json.toJson(SQL(s"DELETE FROM $table WHERE id = {id}").on("id" -> station).executeUpdate())
    def update(table: String) = Json.toJson(SQL(s"UPDATE $table SET jobexecutionid = {job} WHERE id = {id}")
      .on("job" -> (request \ "jobExecutionId").as[Long], "id" -> station).executeUpdate())
    Some(key).collect {
      case QUALITOMETER_READ => read(qualitometers)
      case PIEZOMETER_READ => read(piezometers)
      case ADES_STATION_CREATE =>
        val bss = code.split("/")(0)
        Json.obj("qualitometer" -> create(qualitometers, bss), "piezometer" -> create(piezometers, bss))
      case QUALITOMETER_DELETE => delete(qualitometers)
      case PIEZOMETER_DELETE => delete(piezometers)
      case QUALITOMETER_DATA_DELETE => Json.toJson(id(qualitometers).fold(0)(q => Seq(s"analyses_$code", "prelevements_echantillons",
        "prelevements_finalites", "prelevements", "qualitometres_points_operations").map(purge(_, Some(q))).sum))
      case PIEZOMETER_DATA_DELETE => Json.toJson(Seq("", "_brute", "_data").map(suffix => purge(s"pz_$code$suffix")).sum)
      case QUALITOMETER_EXECUTION_UPDATE => update(qualitometers)
      case PIEZOMETER_EXECUTION_UPDATE => update(piezometers)
      case QUALITOMETER_POINTS_READ => ofCode("station_qualitometer_points", qualitometers, "'qualitometerId', {id}, " +
        s"'pointId', codepoint, 'startDepth', profdebut, 'endDepth', proffin, 'start', ${millis("datedebut")}, " +
        s"'end', ${millis("datefin")}, 'comment', commentaire")
      case PIEZOMETER_LANDMARKS_READ => dated("station_piezometer_landmarks", "height", "hauteur")
      case PIEZOMETER_ALTIMETRY_READ => dated("station_piezometer_altimetry", "altitude", "altitude")
      case SANDRE_CODE_ALL_READ => list(s"'field', champ, 'code', code, 'name', libelle, 'comment', commentaire, " +
        s"'creation', ${millis("datecreation")}, 'updateDate', ${millis("datemaj")}", "codes_sandre")
    }
  }

  val channel = Broker.channel()
  val queue = channel.queueDeclare("station.service", false, false, false, null).getQueue
  channel.queueBind(queue, Broker.exchange, "station.#")
  val onRequest: DeliverCallback = (_, delivery) => {
    val (key, body) = (delivery.getEnvelope.getRoutingKey, new String(delivery.getBody, UTF_8))
    Try(answer(key, Json.parse(body))) match {
      case Success(Some(reply)) =>
        println(s"$key $body -> $reply")
        val properties = new AMQP.BasicProperties.Builder().correlationId(delivery.getProperties.getCorrelationId).build()
        Option(delivery.getProperties.getReplyTo).foreach(channel.basicPublish("", _, properties, reply.toString.getBytes(UTF_8)))
      case Success(None) => println(s"Unknown request $key $body: no answer")
      case Failure(e) => println(s"$key $body failed, no answer: $e")
    }
  }
  channel.basicConsume(queue, true, onRequest, (_: String) => ())
  println(s"Station service: answering station.# on exchange ${Broker.exchange}")
}
