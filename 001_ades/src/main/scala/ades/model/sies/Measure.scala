package ades.model.sies

import anorm.RowParser
import anorm.SqlParser.get
import org.joda.time.DateTime

/**
 * A piezometric measure, as stored in the pz_<bss> tables.
 */
trait Measure {
  def date: DateTime
  def hour: DateTime
  def value: Double
  def continuity: Int
  def productionMode: String
  def precision: Double
  def validity: String
  def qualification: String
}

object Measure {
  // Nullable text columns are read as null rather than failing the row.
  private[sies] def text(column: String): RowParser[String] = get[Option[String]](column).map(_.orNull)
  private[sies] def number(column: String): RowParser[Double] = get[Option[Double]](column).map(_.getOrElse(0d))
  private[sies] def integer(column: String): RowParser[Int] = get[Option[Int]](column).map(_.getOrElse(0))
}
