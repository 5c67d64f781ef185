package solviVia.model

import scala.util.Try
import scala.xml.NodeSeq

/**
 * A borehole of the BSS, as the WFS gives it: its code, name, coordinates and nature.
 */
case class SolviViaBorehole(code: String, name: Option[String], x: Option[Double], y: Option[Double],
                            nature: Option[Int], index: Int)

object SolviViaBorehole {
  /**
   * The nature label is turned into its SANDRE code when one of the given codes has that name.
   */
  def parseSolviVia(feature: NodeSeq, index: Int, sandreCodes: Seq[SandreCode]): SolviViaBorehole = {
    def text(name: String): Option[String] = (feature \ name).headOption.map(_.text.trim).filter(_.nonEmpty)
    SolviViaBorehole(
      code = text("INDICE").getOrElse(""),
      name = text("DESIGNATION"),
      x = text("X_REF").flatMap(v => Try(v.toDouble).toOption),
      y = text("Y_REF").flatMap(v => Try(v.toDouble).toOption),
      nature = text("NATURE").flatMap(label => sandreCodes.find(_.name == label).map(_.code)),
      index = index)
  }
}
