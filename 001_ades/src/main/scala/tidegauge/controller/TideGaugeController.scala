package tidegauge.controller

/**
 * Bound at start by Module; the tide gauge integration is not part of this code.
 */
class TideGaugeController
