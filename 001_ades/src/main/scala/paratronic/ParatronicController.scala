package paratronic

/**
 * Bound at start by Module; the Paratronic integration is not part of this code.
 */
class ParatronicController
