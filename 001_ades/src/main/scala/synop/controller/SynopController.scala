package synop.controller

/**
 * Bound at start by Module; the synop integration is not part of this code.
 */
class SynopController
