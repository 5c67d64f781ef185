/*
 * Shared string constants, each one equal to its own name.
 */
package constant

object DataType {
  val NGF = "NGF"
  val PROFONDEUR = "PROFONDEUR"
  val PROFONDEUR_POSITIVE = "PROFONDEUR_POSITIVE"
}
