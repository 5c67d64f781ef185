package support

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}
import java.util.concurrent.atomic.AtomicLong

/**
 * The stand-ins, started once per JVM: the station service, and the data server on 18080 over a
 * folder that the tests fill (it reads the files at each request). Helpers for the test data.
 */
object Services {
  val data = Paths.get("target", "test-data").toAbsolutePath
  lazy val started: Unit = { stubs.StationService.main(Array()); stubs.DataServer.main(Array("18080", data.toString)) }

  def example(file: String) = new String(Files.readAllBytes(Paths.get("../stubs/data", file)), UTF_8)
  def write(file: String, text: String): Unit = {
    Files.createDirectories(data.resolve(file).getParent)
    Files.write(data.resolve(file), text.getBytes(UTF_8))
  }

  private val ids = new AtomicLong(System.currentTimeMillis * 100)
  def newId(): Long = ids.incrementAndGet()
}
