// Stand-in for the maker's messaging library (not served): the log helper its users inject.
package fr.belrabex.rabbitmq.util

import play.api.Logger

class LogUtil {
  private val logger = Logger("application")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
