package hydrometry.controller

/**
 * Bound at start by Module; the hydrometry integration is not part of this code.
 */
class HydrometryController
