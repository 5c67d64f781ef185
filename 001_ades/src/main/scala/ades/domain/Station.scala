package ades.domain

import play.api.libs.json.{Json, Reads}

/**
 * A station as the station service finds it by code: no id when there is none.
 */
case class Station(id: Option[Long])

object Station {
  implicit val stationReads: Reads[Station] = Json.reads[Station]
}

/**
 * The ids of the qualitometer and piezometer that the station service made from an ADES code.
 */
case class AdesStation(qualitometer: Option[Long], piezometer: Option[Long])

object AdesStation {
  implicit val adesStationReads: Reads[AdesStation] = Json.reads[AdesStation]
}
