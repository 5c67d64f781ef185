/*
 * Fetches water-monitoring observations for one site over a date window from a remote XML service
 * and returns them parsed. callADES builds the request with getUrl, which adds optional parameter
 * filters through getParameterConstraint. It writes job-log entries before and after the fetch,
 * then decodes the base64 payload in the Result element and parses it as the returned document.
 * Both the fetch and the final parse go through secureXml, which makes a new SAX-backed loader on
 * each call. The code argument becomes the site code in the URL; bss only labels the job-log
 * entries.
 */
package ades.dao.http

import javax.inject.{Inject, Singleton}
import javax.xml.parsers.SAXParserFactory

import fr.belrabex.daeau.job.model.JobState
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import org.joda.time.DateTime
import org.joda.time.format.{DateTimeFormat, DateTimeFormatter}

import scala.xml.{Elem, NodeSeq, XML}
import scala.xml.factory.XMLLoader
import java.util.Base64

@Singleton
class AdesDao @Inject()(implicit logUtil: LogUtil, jobLogUtil: JobLogUtil) {

  def callADES(code: String, bss: String, jobExecutionId: Long, startDate: DateTime,
               endDate: DateTime, filters: Option[Seq[String]]): NodeSeq = {
    val url: String = getUrl(code, startDate, endDate, filters)
    logUtil.info("Call Ades service : " + url)
    jobLogUtil.log(jobExecutionId, JobState.START_CALL_WS, startDate + " : " + url, bss)
    // A network or parse failure throws out of callADES after START_CALL_WS is logged, so
    // END_CALL_WS is not written for that call.
    val response: Elem = secureXml.load(url)
    jobLogUtil.log(jobExecutionId, JobState.END_CALL_WS, endDate, bss)
    logUtil.info("Call response")
    // The service returns the actual document base64-encoded inside the "Result" element
    secureXml.loadString(new String(Base64.getMimeDecoder.decode((response \\ "Result").text), "UTF-8"))
  }

  // XML loader that resolves neither external entities nor external DTDs
  private def secureXml: XMLLoader[Elem] = {
    // A new factory and parser are built each time, so one callADES call creates two loaders.
    val factory = SAXParserFactory.newInstance()
    factory.setNamespaceAware(false)
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    XML.withSAXParser(factory.newSAXParser())
  }

  /**
   * Seconds precision with no zone: a DateTime at midnight prints ending in T00:00:00, in that
   * DateTime's own zone. Joda formatters are immutable, so one instance is shared.
   */
  private val dateFormatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")

  private def getUrl(bss: String, startDate: DateTime, endDate: DateTime, filters: Option[Seq[String]]): String = {
    val ADES_URL_ENV = "ADES_URL"
    // Setting the ADES_URL environment variable replaces the default base address.
    val adesBasePath = sys.env.getOrElse(ADES_URL_ENV, "http://services.ades.eaufrance.fr")
    val getObservationPath = adesBasePath + "/monitoring/?version=2.0.0"

    getObservationPath +
      "&service=Sandre:Monitoring" +
      "&request=getData&domain=4" +
      "&outputFormat=text/xml" +
      "&outputschema=http%3A%2F%2Fxml.sandre.eaufrance.fr%2Fscenario%2Fqesout%2F2%2Fsandre_sc_qesout.xsd" +
      "&sites=%3CSites%3E%3CCdSite+schemaAgency=%273.1%27%3E" + bss + "%3C%2FCdSite%3E%3C%2FSites%3E" +
      "&temporalConstraints=%3CTemporalFilter%3E" +
      "%3CDateDebutDonnees%3E" + dateFormatter.print(startDate) + "%3C%2FDateDebutDonnees%3E" +
      "%3CDateFinDonnees%3E" + dateFormatter.print(endDate) + "%3C%2FDateFinDonnees%3E" +
      "%3C%2FTemporalFilter%3E" + getParameterConstraint(filters)
  }

  /**
   * None and Some(empty) both yield an empty string, so no analyticConstraints key is added. Empty
   * strings in the list are dropped, so Some(Seq("1340", "")) yields one AnalyticFilter for 1340
   * and Some(Seq("")) yields nothing.
   */
  private def getParameterConstraint(filters: Option[Seq[String]]): String = {
    val resFilters: String = filters.getOrElse(Seq()).map(filter => {
      if(filter == ""){
        ""
      } else {
        s"%3CAnalyticFilter%3E%3CCdParametre%3E$filter%3C%2FCdParametre%3E%3C%2FAnalyticFilter%3E"
      }
    }).mkString("")
    if (resFilters == "") ""
    else s"&analyticConstraints=$resFilters"
  }

}
