/*
 * Shared string constants BRUTE, MAX, MIN and MOYENNE, each equal to its name.
 */
package constant

object Pluralism {
  val BRUTE = "BRUTE"
  val MAX = "MAX"
  val MIN = "MIN"
  val MOYENNE = "MOYENNE"
}
