/*
 * Holds the file options of an import job, decoded from JSON by the Reads in its companion object.
 */
package csv.model

import play.api.libs.json.{Json, Reads}

/**
 * The file options of a CSV, SCADA or AquaBox job; every field is optional.
 */
case class CSVFilter(dataCategory: Option[String] = None,
                     dateFormat: Option[String] = None,
                     hourWithDate: Option[Boolean] = None,
                     hasHeader: Option[Boolean] = None,
                     nbHeaders: Option[Int] = None,
                     separator: Option[String] = None,
                     commaSeparator: Option[Boolean] = None,
                     semicolonSeparator: Option[Boolean] = None,
                     tabulationSeparator: Option[Boolean] = None,
                     spaceSeparator: Option[Boolean] = None,
                     renameProcessedFiles: Option[Boolean] = None,
                     dontProcessFilesInLogs: Option[Boolean] = None)

object CSVFilter {
  /**
   * Json.reads maps each field to a JSON key of the same name. Since every field is an Option, a
   * missing or null key gives None, while a key of the wrong type fails the read.
   */
  implicit val jsonReads: Reads[CSVFilter] = Json.reads[CSVFilter]
}
