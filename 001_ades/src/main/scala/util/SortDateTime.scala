package util

import org.joda.time.DateTime

/**
 * Orders Joda dates by their instant, for minBy and maxBy on dates.
 */
trait SortDateTime {
  implicit val dateTimeOrdering: Ordering[DateTime] = Ordering.fromLessThan(_ isBefore _)
}
