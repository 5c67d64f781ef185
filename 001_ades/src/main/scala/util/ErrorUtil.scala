/*
 * Logs an error message, then returns JSON carrying only its code, by default 500.
 */
package util

import fr.belrabex.rabbitmq.util.LogUtil
import play.api.libs.json.Json

object ErrorUtil {

  def getJsonError(logUtil: LogUtil, errorMessage: String, code: Int = 500): String = {
    logUtil.error(errorMessage)
    Json.obj("error" -> code).toString()
  }

}
