package app.model.core.common.landscape

import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.gl.stage.landscape.photo.PhotoLandscape

/**
 * Landscape id rules. Built-in landscapes are the ones in the registry, named like
 * "<domain>.<name>" (short id: the name); others are files or web addresses (short id: the last
 * path segment).
 */
object LandscapeIds {
    @JvmStatic
    fun isBuiltIn(id: String): Boolean = LandscapeInfoCollection.isBuiltin(id)

    @JvmStatic
    fun getShortId(id: String): String {
        // Takes the text after the last dot. An id without a dot comes back whole.
        if (isBuiltIn(id)) return id.substringAfterLast('.')
        return PhotoLandscape.parseShortId(id)
    }
}
