package check.controller

import play.api.libs.json.JsValue

class PiezometerController {
  def execute(message: JsValue): Unit = {
    // The piezometer check is not part of this code.
  }
}
