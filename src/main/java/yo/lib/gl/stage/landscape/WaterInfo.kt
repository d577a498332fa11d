package yo.lib.gl.stage.landscape

/** "x, y, width, height" as WaterInfo.formatRect writes it; groups 1-4 hold the numbers. */
private const val NUMBER = "(-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)"

/**
 * Matches " 10, -2.5, 300, 1e2 "; a leading plus sign does not match.
 */
@JvmField
val RECT_REGEXP = Regex("^\\s*$NUMBER\\s*,\\s*$NUMBER\\s*,\\s*$NUMBER\\s*,\\s*$NUMBER\\s*$")
