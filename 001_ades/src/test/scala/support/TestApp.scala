/*
 * Builds the application once per JVM and gives the tests database helpers and a broker listener
 * for job completions. The channel is created on the first publish, bound to the completion
 * routing key, and adds each completed job id to a shared queue. publish first evaluates app, so
 * the program's listeners exist before any message leaves. awaitCompletion polls that queue until
 * the id shows up or 30 s pass.
 */
package support

import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.ConcurrentLinkedQueue

import anorm._
import com.rabbitmq.client.DeliverCallback
import fr.belrabex.rabbitmq.api.Broker
import fr.belrabex.rabbitmq.api.constant.JobRouting
import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import scala.reflect.ClassTag

/**
 * The program as it starts (application.conf, Module), shared by the tests of this JVM, with a
 * listener on the job completions.
 */
object TestApp {
  lazy val app: Application = new GuiceApplicationBuilder().build()

  def instanceOf[T: ClassTag]: T = app.injector.instanceOf[T]

  lazy val database: Database = instanceOf[Database]

  /**
   * Filled by the broker's consumer thread and read by the tests, hence a concurrent queue.
   */
  val completed = new ConcurrentLinkedQueue[Long]()

  private lazy val channel = {
    val channel = Broker.channel()
    // A queue declared without arguments is server-named, exclusive and auto-deleted, so every JVM
    // gets its own.
    val queue = channel.queueDeclare().getQueue
    channel.queueBind(queue, Broker.exchange, JobRouting.JOB_EXECUTION_COMPLETE)
    val onMessage: DeliverCallback = (_, delivery) =>
      // A message without a numeric jobExecutionId makes as[Long] throw, so nothing is added.
      completed.add((Json.parse(new String(delivery.getBody, UTF_8)) \ "jobExecutionId").as[Long])
    channel.basicConsume(queue, true, onMessage, (_: String) => ())
    channel
  }

  def publish(routingKey: String, message: JsValue): Unit = {
    app
    channel.basicPublish(Broker.exchange, routingKey, null, message.toString.getBytes(UTF_8))
  }

  /** Waits up to 30 s for the completion of that job. */
  def awaitCompletion(jobExecutionId: Long): Boolean = {
    val end = System.currentTimeMillis() + 30000
    // Polls every 100 ms; the final check still counts a completion that arrives at the deadline.
    while (!completed.contains(jobExecutionId) && System.currentTimeMillis() < end) Thread.sleep(100)
    completed.contains(jobExecutionId)
  }

  /**
   * single fails unless the query returns exactly one row.
   */
  def count(sql: SimpleSql[Row]): Long = database.withConnection(implicit c => sql.as(SqlParser.scalar[Long].single))

  def strings(sql: SimpleSql[Row]): List[String] = database.withConnection(implicit c => sql.as(SqlParser.scalar[String].*))

  def run(sql: SimpleSql[Row]): Unit = database.withConnection(implicit c => sql.execute())

  def exec(sql: String): Unit = database.withConnection(implicit c => SQL(sql).execute())

  /**
   * Returns (state, value, station) in insertion order by id; str fails on a null column.
   */
  def jobLogs(jobExecutionId: Long): Seq[(String, String, String)] = database.withConnection { implicit c =>
    SQL"select state, value, station from job_logs where jobexecutionid = $jobExecutionId order by id"
      .as((SqlParser.str(1) ~ SqlParser.str(2) ~ SqlParser.str(3)).map { case a ~ b ~ c => (a, b, c) }.*)
  }
}
