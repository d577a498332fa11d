/*
 * A landscape part named "land" that ignores parallax. On attach it copies its name onto its
 * display object, which must already exist by then.
 */
package yo.lib.gl.stage.landscape;

public final class LandPart extends LandscapePart {
    public LandPart() {
        super("land");
        this.name = "land";
    }

    @Override
    protected void doReflectParallax() {
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        // super.doAttach must have produced dob, or attaching throws.
        if (this.dob != null) {
            this.dob.name = this.name;
        } else {
            throw new IllegalStateException("Required value was null.");
        }
    }
}
