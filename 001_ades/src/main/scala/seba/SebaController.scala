package seba

/**
 * Bound at start by Module; the Seba integration is not part of this code.
 */
class SebaController
