/*
 * Serves a WFS file of 1001 boreholes through the test services and checks that
 * getSolviViaBoreholes returns every code in order.
 */
package util

import org.junit.Assert._
import org.junit.Test
import solviVia.model.{SandreCode, SolviViaBorehole}
import support.Services._

class SolviViaUtilTest {
  @Test def boreholesOfEveryPageWithTheirNatureCode(): Unit = {
    started
    write("wfs/906.xml", (0 to 1000).map(i => s"<featureMember><BSS_TOTAL_AVEC_LABEL><INDICE>H6$i/F</INDICE><DESIGNATION>B$i" +
      s"</DESIGNATION><X_REF>${if (i == 1) "?" else "2.5"}</X_REF><Y_REF>48.5</Y_REF><NATURE>${if (i % 2 == 0) "FORAGE" else "PUITS"}" +
      "</NATURE></BSS_TOTAL_AVEC_LABEL></featureMember>").mkString("<features>", "\n", "</features>"))
    val boreholes = SolviViaUtil.getSolviViaBoreholes(906, Seq(), 0, Seq(SandreCode("NATURE_BSS", 6, "FORAGE")))
    assertEquals((0 to 1000).map(i => s"H6$i/F"), boreholes.map(_.code))
    // Record 1 has X "?" and nature PUITS, so both X and the nature code become None, as PUITS is
    // not among the given Sandre codes. Record 1000, a FORAGE, gets code 6.
    assertEquals(SolviViaBorehole("H61/F", Some("B1"), None, Some(48.5), None, 1), boreholes(1))
    assertEquals(SolviViaBorehole("H61000/F", Some("B1000"), Some(2.5), Some(48.5), Some(6), 1), boreholes.last)
  }
}
