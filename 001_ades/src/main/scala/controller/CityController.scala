package controller

import javax.inject.{Inject, Singleton}
import javax.xml.parsers.SAXParserFactory

import ades.dao.city.CityDao
import ades.model.CityCoordinates
import api.Model
import fr.belrabex.daeau.job.model.{JobParameters, JobState}
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting
import fr.belrabex.rabbitmq.util.LogUtil
import fr.belrabex.utils.JobLogUtil
import util.SolviViaUtil.WGS84_PROJECTION
import play.api.libs.json._

import scala.util.{Failure, Success, Try}
import scala.xml.XML

@Singleton
class CityController @Inject() (
    logUtil: LogUtil,
    cityDao: CityDao,
    jobLogUtil: JobLogUtil
) extends Model {

  /**
   * Only the city-centers routing key starts any work; any other key is logged at info level and
   * the message is dropped.
   */
  override def execute(routingKey: String, message: JsValue): Unit = {
    routingKey match {
      case IntegrationEngineRouting.INTEGRATION_CITY_CENTERS =>
        executeCityCentersIntegration(message)
      case _: String =>
        logUtil.info("Bad routing key => " + routingKey)
    }
  }

  override def getRoutingKey(): String = IntegrationEngineRouting.INTEGRATION_CITY_TOPIC

  /**
   * Reads the array at centre.coordinates in the API response, so a body like
   * {"centre":{"coordinates":[2.35,48.85]}} yields Seq(2.35, 48.85).
   */
  val coordinatesRead: Reads[Seq[Double]] = (JsPath \ "centre" \ "coordinates").read[Seq[Double]]

  /**
   * Runs two phases in order: first it fills in missing center coordinates, then it fetches
   * contact details for every selected city.
   */
  def executeCityCentersIntegration(message: JsValue) : Unit = {
    // If the message does not match JobParameters, the errors are printed and logged, and no city
    // is read or updated.
    message.validate[JobParameters].fold(
      errors => {
        print(errors)
        logUtil.error("Error validate Json to execute city centers integration :\n" + JsError.toJson(errors).toString())
      },
      jobParameters => {

        val jobExecutionId = jobParameters.jobExecutionId
        jobLogUtil.log(jobExecutionId, JobState.INFO, "Getting current cities", "")
        // Keeps cities that have a code and either no country or country "FR"; the later
        // c.code.get calls depend on this filter having removed code-less cities.
        val cities = cityDao.getAllCities().filter(c => c.code.isDefined && (c.countryCode.isEmpty || c.countryCode.get == "FR"))
        // A city counts as lacking a center if any one of x, y or projection is empty.
        val citiesWithoutCenters = cities.filter(
          c => c.x.isEmpty || c.y.isEmpty || c.projection.isEmpty
        )

        if (citiesWithoutCenters.nonEmpty) {
          jobLogUtil.log(jobExecutionId, JobState.INFO, "Found " + citiesWithoutCenters.length + " without center coordinates", "")
          // Fetch the missing centers in parallel; failed cities are logged and skipped
          val newCenters = citiesWithoutCenters.par.map(
            c => {
              // Wraps the fetch and the parse so that network or parse exceptions become a
              // Failure, handled below per city, and do not abort the parallel map.
              Try {
                Json.parse(scala.io.Source.fromURL(sys.env.getOrElse("CITY_API_URL", "https://geo.api.gouv.fr") + "/communes/" + c.code.get + "?fields=centre").mkString)
                  .validate[Seq[Double]](coordinatesRead).fold[Option[CityCoordinates]](
                  errors => {
                    jobLogUtil.log(jobExecutionId, JobState.ERROR, "Error validating json from insee API : " + c.code.get, c.code.get)
                    None
                  },
                  result => {
                    // Takes the first element as x and the second as y, so [2.35, 48.85] gives
                    // x=2.35 and y=48.85 tagged with the WGS84 projection; a shorter array is
                    // logged and skipped.
                    if (result.length >= 2) {
                      Some(CityCoordinates(
                      code=c.code,
                      countryCode=c.countryCode,
                      x=Some(result.head),
                      y=Some(result(1)),
                      projection=Some(WGS84_PROJECTION)))
                    } else {
                      jobLogUtil.log(jobExecutionId, JobState.ERROR, "Not enough data in coordinates tab : " + c.code.get, c.code.get)
                      None
                    }
                  }
                )
              } match {
                case Success(res) => res
                case Failure(e) =>
                  jobLogUtil.log(jobExecutionId, JobState.ERROR, "Error fetching insee API with code : " + c.code.get + ", error : " + e.getMessage, c.code.get)
                  None
              }
            }
          ).seq.flatten
          // The .seq and flatten calls drop every None, so this count covers only cities whose
          // fetch and parse succeeded.
          jobLogUtil.log(jobExecutionId, JobState.INFO, newCenters.length + " city centers fetched. Begin of database update...", "")
          val updatedCount = cityDao.setCityCenters(newCenters)
          jobLogUtil.log(jobExecutionId, JobState.END_DATA, updatedCount + " city centers updated. End of Job.", "")
        } else {
          // Either branch falls through, so the contact phase below still runs.
          jobLogUtil.log(jobExecutionId, JobState.END_DATA, "Every city already has center coordinates.", "")
        }

        // Fetch email and phone of every city hall in parallel
        val cityCoordinates = cities.par.map(
          city => {
            Try {
              // Builds a fresh factory per city and sets the features before creating the parser,
              // which turns off external entity and external DTD loading for that parser.
              val factory = SAXParserFactory.newInstance()
              factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
              factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
              factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
              // The folder is the first two characters of the code, so code 75056 loads
              // ".../75/mairie-75056-01.xml".
              val response = XML.withSAXParser(factory.newSAXParser()).load(sys.env.getOrElse("CITY_HALL_URL", "http://support.cities.example") + "/contents/upload/referentiels/" + city.code.get.take(2) + "/mairie-" + city.code.get + "-01.xml")
              // The deep searches return empty node sequences when tags are absent, and their text
              // is then "", which gives Some("") rather than None.
              val organism = response \\ "Organisme"
              val coordinatesNode = organism \\ "CoordonnéesNum"
              CityCoordinates(
                code = city.code,
                email=Some((coordinatesNode \ "Email").text),
                phone=Some((coordinatesNode \ "Téléphone").text)
              )
            } match {
              case Success(coords) => Some(coords)
              // A failed download or parse is logged against that city's code, and the city is
              // left out of the update.
              case Failure(e) =>
                jobLogUtil.log(jobExecutionId, JobState.ERROR, "Error while updating email and phone : " + e.getMessage, city.code.get)
                None
            }
          }
        ).seq.flatten

        jobLogUtil.log(jobExecutionId, JobState.INFO, cityCoordinates.length + " city coordinates fetched. Begin of database update...", "")
        // Writes only the successfully fetched contacts, and the returned count is logged as the
        // job end.
        val updatedCount = cityDao.setEmailAndPhone(cityCoordinates)
        jobLogUtil.log(jobExecutionId, JobState.END_DATA, updatedCount + " city coordinates updated. End of Job.", "")
      }
    )

  }
}
