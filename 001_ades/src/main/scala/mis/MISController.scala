package mis

/**
 * Bound at start by Module; the MIS integration is not part of this code.
 */
class MISController
