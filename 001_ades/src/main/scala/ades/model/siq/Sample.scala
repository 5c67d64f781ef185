/*
 * Models a sample taken during an operation. SampleParser builds it from ADES XML, and the parser
 * reads it from the prelevements table.
 */
package ades.model.siq

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

/**
 * startDate and startHour are both required. From XML, a missing HeurePrel becomes midnight rather
 * than None. id stays None until the row is stored.
 */
case class Sample(id: Option[Double],
                  qualitometer: Double,
                  operation: Double,
                  startDate: DateTime,
                  startHour: DateTime,
                  comment: Option[String],
                  producer: Option[Double],
                  producerRef: Option[String],
                  support: Option[Double],
                  piezometerLevel: Option[Double],
                  representativeness: Option[String],
                  operator: Option[Double],
                  startDepth: Option[Double],
                  endDepth: Option[Double])

object Sample {
  /**
   * Reads a row of prelevements.
   */
  val parser: RowParser[Sample] = {
    // codequalitometre, codeoperation, datedebut and heuredebut are read as plain values, so a
    // NULL in any of them fails the row. The other ten columns may be NULL, and all fourteen
    // values are matched in constructor order.
    get[Option[Double]]("numprelevement") ~
    get[Double]("codequalitometre") ~
    get[Double]("codeoperation") ~
    get[DateTime]("datedebut") ~
    get[DateTime]("heuredebut") ~
    get[Option[String]]("commentaire") ~
    get[Option[Double]]("codeproducteurprincipal") ~
    get[Option[String]]("referenceproducteurprincipal") ~
    get[Option[Double]]("codesupportprincipal") ~
    get[Option[Double]]("niveaupiezoavantprelevement") ~
    get[Option[String]]("representativite") ~
    get[Option[Double]]("operateur") ~
    get[Option[Double]]("profdebut") ~
    get[Option[Double]]("proffin") map {
      case id ~ qualitometer ~ operation ~ startDate ~ startHour ~ comment ~ producer ~ producerRef ~ support ~
        piezometerLevel ~ representativeness ~ operator ~ startDepth ~ endDepth =>
        Sample(id, qualitometer, operation, startDate, startHour, comment, producer, producerRef, support,
          piezometerLevel, representativeness, operator, startDepth, endDepth)
    }
  }
}
