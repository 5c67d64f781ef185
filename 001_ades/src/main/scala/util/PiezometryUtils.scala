/*
 * Maps French labels for how a level was obtained, its validation status and its qualification to
 * code strings, returning None for any label not listed.
 */
package util

object PiezometryUtils {

  /**
   * The "Côte" and "Valeur" forms of a label share a code, e.g. "Côte mesurée" and "Valeur
   * mesurée" both give "1".
   */
  def getObtainingMode(label: String): Option[String] = {
    label match {
      case "Mode d'obtention inconnu" => Some("0")
      case "Côte mesurée" => Some("1")
      case "Valeur mesurée" => Some("1")
      case "Côte reconstituée" => Some("2")
      case "Valeur reconstituée" => Some("2")
      case _ => None
    }
  }

  def getStatus(label: String): Option[String] = {
    label match {
      case "Donnée brute" => Some("1")
      case "Donnée contrôlée niveau 1" => Some("2")
      case "Donnée contrôlée niveau 2" => Some("3")
      case "Donnée interprétée" => Some("4")
      case _ => None
    }
  }

  def getQualification(label: String): Option[String] = {
    label match {
      case "Correcte" => Some("1")
      case "Incorrecte" => Some("2")
      case "Incertaine" => Some("3")
      case "Non qualifié" => Some("4")
      case _ => None
    }
  }

}
