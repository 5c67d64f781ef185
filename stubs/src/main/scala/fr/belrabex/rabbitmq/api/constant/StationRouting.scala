// Stand-in for the maker's messaging library (not served): the request/reply keys of the station
// service.
package fr.belrabex.rabbitmq.api.constant

object StationRouting {
  val SANDRE_CODE_ALL_READ = "station.sandre.code.all.read"
  val QUALITOMETER_READ = "station.qualitometer.read"
  val QUALITOMETER_DELETE = "station.qualitometer.delete"
  val QUALITOMETER_DATA_DELETE = "station.qualitometer.data.delete"
  val QUALITOMETER_EXECUTION_UPDATE = "station.qualitometer.execution.update"
  val QUALITOMETER_POINTS_READ = "station.qualitometer.points.read"
  val PIEZOMETER_READ = "station.piezometer.read"
  val PIEZOMETER_DELETE = "station.piezometer.delete"
  val PIEZOMETER_DATA_DELETE = "station.piezometer.data.delete"
  val PIEZOMETER_EXECUTION_UPDATE = "station.piezometer.execution.update"
  val PIEZOMETER_LANDMARKS_READ = "station.piezometer.landmarks.read"
  val PIEZOMETER_ALTIMETRY_READ = "station.piezometer.altimetry.read"
  val ADES_STATION_CREATE = "station.ades.create"
}
