/*
 * Holds three recovery type names as strings, each equal to its field name.
 */
package constant

object RecoveryType {
  val AJOUT_FIN = "AJOUT_FIN"
  val CUMUL = "CUMUL"
  val REPLACE = "REPLACE"
}
