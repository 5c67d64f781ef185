/*
 * Builds Anorm SQL whose placeholders are named after their columns, so callers bind each value by
 * its column name.
 */
package utils

import anorm._

object AbstractDao {

  def insert(table: String, columns: List[String]): SimpleSql[Row] = SQL(getStringInsert(table, columns))

  def getStringInsert(table: String, columns: List[String]): String =
    s"INSERT INTO $table (${columns.mkString(", ")}) VALUES (${columns.map(c => s"{$c}").mkString(", ")})"

  def update(table: String, fields: List[String], key: String): SimpleSql[Row] = update(table, fields, Seq(key))

  def update(table: String, fields: List[String], keys: Seq[String]): SimpleSql[Row] =
    // For fields x and keys a, b this gives UPDATE t SET x = {x} WHERE a = {a} AND b = {b}.
    SQL(s"UPDATE $table SET ${fields.map(f => s"$f = {$f}").mkString(", ")} WHERE ${keys.map(k => s"$k = {$k}").mkString(" AND ")}")

  def findBy(table: String, key: String): String = s"select * FROM $table WHERE $key = {$key}"
}
