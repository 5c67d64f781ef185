package alvoria.controller

/**
 * Bound at start by Module; the alvoria integration is not part of this code.
 */
class AlvoriaController
