/*
 * Provides the shared test database, configured from DB_URL, DB_USER and DB_PASSWORD with local
 * defaults, and helpers that each run one statement on a fresh connection.
 */
package fr.belrabex.daeau

import anorm._
import play.api.db.{Database, Databases}

object TestDb {
  lazy val database: Database = Databases("org.postgresql.Driver",
    sys.env.getOrElse("DB_URL", "jdbc:postgresql://localhost:5432/backend"),
    config = Map("username" -> sys.env.getOrElse("DB_USER", "backend"), "password" -> sys.env.getOrElse("DB_PASSWORD", "backend")))

  /** Runs one statement whose values are bound as parameters. */
  def exec(sql: SimpleSql[Row]): Unit = database.withConnection(implicit c => sql.execute())

  /**
   * Expects exactly one row, as from select count(*).
   */
  def count(sql: SimpleSql[Row]): Long = database.withConnection(implicit c => sql.as(SqlParser.scalar[Long].single))
}
