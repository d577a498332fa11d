/*
 * A LandscapePart built with the string "precip" that adds no behavior of its own.
 */
package yo.lib.gl.stage.landscape;

public class MpPrecipiBox extends LandscapePart {
    public MpPrecipiBox() {
        super("precip");
    }
}
