/*
 * Downloads a department's boreholes from a WFS geology service as XML, paging by start index, and
 * turns each feature into a SolviViaBorehole with the given Sandre codes.
 */
package util

import javax.xml.parsers.SAXParserFactory

import solviVia.model.{SolviViaBorehole, SandreCode}

import scala.annotation.tailrec
import scala.xml.Elem

object SolviViaUtil {

  val BOREHOLE_NATURE: Int = 6
  val WGS84_PROJECTION: Int = 16
  val INSTALLATION_TYPE_BOREHOLE: Int = 0

  // Fetches the department's boreholes page by page (1000 per page) until an empty page is returned
  @tailrec
  def getSolviViaBoreholes(department : Int, acc : Seq[SolviViaBorehole], index : Int,
                            sandreCodes : Seq[SandreCode]) : Seq[SolviViaBorehole] = {
    // A fresh parser factory is built for each page, with external general and parameter entities
    // turned off before the response is loaded.
    val factory = SAXParserFactory.newInstance()
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    // The base URL comes from SOLVIVIA_WFS_URL when it is set; the department number is inserted
    // into the URL-encoded filter.
    val response: Elem = xml.XML.withSAXParser(factory.newSAXParser()).load(
      sys.env.getOrElse("SOLVIVIA_WFS_URL", "http://geoservices.brgm.fr") + "/geologie?SERVICE=WFS&VERSION=1.1.0&REQUEST=getFeature&TYPENAME=BSS_TOTAL_AVEC_LABEL&maxFeatures=1000&STARTINDEX="
        + index.toString + "&FILTER=%3CFilter%3E%3CPropertyIsLike%20wildCard%3D%22*%22%20singleChar%3D%22.%22%20escape%3D%22!%22%3E%3CPropertyName%3Enum_departement%3C%2FPropertyName%3E%3CLiteral%3E"
        + department.toString + "%3C%2FLiteral%3E%3C%2FPropertyIsLike%3E%3C%2FFilter%3E")
    val boreholeList : Seq[SolviViaBorehole] = (response \\ "featureMember").map(elem => SolviViaBorehole
      .parseSolviVia(elem \ "BSS_TOTAL_AVEC_LABEL", 1, sandreCodes))

    if(boreholeList.isEmpty)
      acc
    else
      // The step of 1000 matches maxFeatures; starting at 0, the next requests use 1000, then
      // 2000. A short last page still triggers one more request, which ends the recursion.
      getSolviViaBoreholes(department, acc ++ boreholeList, index + 1000, sandreCodes)
  }
}
