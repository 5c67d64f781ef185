package controllers

import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import support.TestApp._

class StartTest {

  @Test def everyModelListensAndReportsUnknownKeys(): Unit = {
    // Each topic's controller gets a key it does not know: it logs it and still reports completion.
    val topics = Seq(ADES_MODEL_TOPIC, INTEGRATION_AQUABOX_TOPIC, INTEGRATION_CHECK_TOPIC, INTEGRATION_CITY_TOPIC,
      INTEGRATION_CSV_TOPIC, INTEGRATION_SCADA_TOPIC)
    val ids = topics.indices.map(_ + 7100000L + System.currentTimeMillis() % 100000 * 10)
    topics.zip(ids).foreach { case (topic, id) => publish(topic.replace("*", "unknown"), Json.obj("jobExecutionId" -> id)) }
    ids.foreach(id => assertTrue(s"completion of $id", awaitCompletion(id)))
  }

  @Test def completionEvenWhenTheJobThrowsAndNoneWithoutId(): Unit = {
    val id = 7200000L + System.currentTimeMillis() % 100000
    // Without a job path the SCADA job throws; the completion is still sent.
    publish(INTEGRATION_SCADA_PIEZO, Json.obj("jobExecutionId" -> id))
    assertTrue(awaitCompletion(id))
    publish(INTEGRATION_CHECK_PIEZO, Json.obj("jobExecutionId" -> (id + 1)))
    assertTrue(awaitCompletion(id + 1))
    // A message without a readable id gets no completion: only the next message's one arrives.
    val before = completed.size
    publish(INTEGRATION_CSV_ALL, Json.obj("jobExecution" -> (id + 2)))
    publish(INTEGRATION_CSV_TOPIC.replace("*", "unknown"), Json.obj("jobExecutionId" -> (id + 3)))
    assertTrue(awaitCompletion(id + 3))
    assertEquals(before + 1, completed.size)
  }
}
