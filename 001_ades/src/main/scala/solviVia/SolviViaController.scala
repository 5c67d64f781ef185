package solviVia

/**
 * Bound at start by Module; the SolviVia integration is not part of this code.
 */
class SolviViaController
