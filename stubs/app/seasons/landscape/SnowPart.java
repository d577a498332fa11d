// Plain stand-in for the falling snow of the holiday landscape: shows the "snowfall" symbol
// (PlaceholderPart) over the page.
package app.seasons.landscape;

import yo.lib.gl.stage.landscape.parts.PlaceholderPart;

public final class SnowPart extends PlaceholderPart {
    public SnowPart() {
        super("snow", "snowfall", null);
    }
}
