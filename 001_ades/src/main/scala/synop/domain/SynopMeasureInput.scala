/*
 * One dated measure; the value itself may be None.
 */
package synop.domain

import org.joda.time.DateTime

case class SynopMeasureInput(measureDate: DateTime, measure: Option[Double])
