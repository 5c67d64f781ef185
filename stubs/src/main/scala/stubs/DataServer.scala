// Stand-in for the outside HTTP services (not served): the ADES monitoring service, the commune-centre
// API, the city-hall XML files and the BSS WFS, answered from the files of a data folder.
// Usage: DataServer <port> <dataFolder>
package stubs

import java.io.File
import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.Base64

import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.xml.{Elem, Node, XML}

object DataServer extends App {
  private val server = HttpServer.create(new InetSocketAddress("localhost", args(0).toInt), 0)

  private def send(exchange: HttpExchange, status: Int, body: Array[Byte], contentType: String = "text/xml; charset=UTF-8"): Unit = {
    println(s"${exchange.getRequestMethod} ${exchange.getRequestURI} -> $status")
    exchange.getResponseHeaders.set("Content-Type", contentType)
    exchange.sendResponseHeaders(status, body.length)
    exchange.getResponseBody.write(body)
    exchange.close()
  }

  // Answers the requests under the path, given the URL-decoded query; one that fails gets a 400.
  private def handle(path: String)(answer: (HttpExchange, String) => Unit): Unit = server.createContext(path, exchange =>
    try answer(exchange, URLDecoder.decode(Option(exchange.getRequestURI.getRawQuery).getOrElse(""), "UTF-8"))
    catch { case e: Exception => send(exchange, 400, e.toString.getBytes(UTF_8), "text/plain") })

  // The data file that the path names when its rest matches the pattern (else 404).
  private def serveFile(path: String, pattern: String, file: String => String, contentType: String): Unit =
    handle(path)((exchange, _) => Some(exchange.getRequestURI.getPath.stripPrefix(path)).filter(_.matches(pattern))
      .map(rest => new File(args(1), file(rest))).filter(_.isFile) match {
      case Some(found) => send(exchange, 200, Files.readAllBytes(found.toPath), contentType)
      case None => send(exchange, 404, "Not found".getBytes(UTF_8), "text/plain")
    })

  // The texts of the query's elements of that name, the first one's text, the number of a parameter, the data
  // file that a name names.
  private def elements(query: String, name: String) = s"<$name[^>]*>([^<]*)</$name>".r.findAllMatchIn(query).map(_.group(1).trim).toList
  private def element(query: String, name: String) = elements(query, name).headOption.getOrElse("")
  private def number(query: String, name: String, default: Int) =
    s"(?i)\\b$name=(\\d+)".r.findFirstMatchIn(query).fold(default)(_.group(1).toInt)
  private def dataFile(folder: String, name: String) =
    Some(new File(args(1), s"$folder/$name.xml")).filter(file => name.matches("[\\w-]+") && file.isFile)

  // The site's document, keeping only the samples and chronicles dated inside the period and, when the query
  // names parameters, only their analyses.
  handle("/monitoring/") { (exchange, query) =>
    def day(name: String) = element(query, name).take(10)
    val (from, to) = (day("DateDebutDonnees"), day("DateFinDonnees"))
    val parameters = elements(query, "CdParametre").toSet
    def keep(node: Node) = Map("Prelevement" -> "DatePrel", "ChroniquePiezometrique" -> "DateMesure").get(node.label)
      .map(date => (node \ date).text.trim.take(10)).forall(d => d >= from && d <= to) &&
      (parameters.isEmpty || node.label != "Analyse" || parameters((node \ "CdParametre").text.trim))
    def filter(node: Node): Node = node match {
      case e: Elem => e.copy(child = e.child.filter(keep).map(filter))
      case other => other
    }
    val document = dataFile("ades", element(query, "CdSite").split("/")(0)).fold[Node](<Document/>)(f => filter(XML.loadFile(f)))
    val result = Base64.getEncoder.encodeToString(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + document).getBytes(UTF_8))
    send(exchange, 200, <Envelope><Result>{result}</Result></Envelope>.toString.getBytes(UTF_8))
  }

  // The page [STARTINDEX, STARTINDEX + maxFeatures) of the department's features.
  handle("/geologie") { (exchange, query) =>
    val start = number(query, "STARTINDEX", 0)
    val page = dataFile("wfs", element(query, "Literal")).toSeq.flatMap(XML.loadFile(_) \\ "featureMember")
      .slice(start, start + number(query, "maxFeatures", 1000))
    send(exchange, 200, <wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml">{
      page.map(member => <gml:featureMember>{member.child}</gml:featureMember>)}</wfs:FeatureCollection>.toString.getBytes(UTF_8))
  }

  serveFile("/communes/", "\\w+", code => s"communes/$code.json", "application/json")
  serveFile("/contents/upload/referentiels/", "\\w+/mairie-\\w+-01\\.xml", file => s"referentiels/$file", "text/xml")
  server.start()
  println(s"Data server on http://localhost:${args(0)} serving ${args(1)}")
}
