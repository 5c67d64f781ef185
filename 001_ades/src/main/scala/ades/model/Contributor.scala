package ades.model

import scala.xml.Node

case class Contributor(sandre: Option[String], siret: Option[String], name: Option[String])

object Contributor {
  /**
   * Reads an Intervenant-shaped node (Intervenant, IntProdAna, IntLab): each CdIntervenant is a
   * SANDRE or a SIRET code according to its schemeAgencyID attribute.
   */
  def parseAdes(node: Node): Contributor = {
    def code(scheme: String): Option[String] = (node \\ "CdIntervenant")
      .find(c => (c \ "@schemeAgencyID").text.equalsIgnoreCase(scheme))
      .map(_.text.trim).filter(_.nonEmpty)
    Contributor(code("SANDRE"), code("SIRET"),
      (node \\ "NomIntervenant").headOption.map(_.text.trim).filter(_.nonEmpty))
  }
}
