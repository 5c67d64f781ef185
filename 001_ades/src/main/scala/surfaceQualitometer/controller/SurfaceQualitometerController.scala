package surfaceQualitometer.controller

/**
 * Bound at start by Module; the surface qualitometer integration is not part of this code.
 */
class SurfaceQualitometerController
