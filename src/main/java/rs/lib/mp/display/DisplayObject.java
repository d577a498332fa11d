package rs.lib.mp.display;

import rs.lib.mp.color.ColorTransform;

/**
 * A node of the 2D display list. Its transform maps local coordinates into its parent's space:
 * parent = rotate(scale(local - pivot)) + (x, y). Hooks run in this order: doAdded when it gets a
 * parent, doStageAdded when its branch joins a stage (addingToStage is true meanwhile),
 * doStageRemoved when the branch leaves the stage, doRemoved when it leaves its parent.
 */
public class DisplayObject {
    public String name;
    public DisplayObjectContainer parent;
    /**
     * True while doStageAdded runs, so subclasses can tell stage-add work from later changes.
     */
    protected boolean addingToStage;

    private Stage stage;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float pivotX;
    private float pivotY;
    private float alpha = 1f;
    private boolean visible = true;
    /**
     * NaN rather than 0, so an object without depth is not mistaken for one at depth 0.
     */
    private float pseudoZ = Float.NaN;
    private int color = 0xFFFFFF;
    private float[] colorTransform;
    private float[] requestedColorTransform;
    private Rectangle hitRect;
    private Rectangle clipRect;
    private boolean interactive;
    private boolean disposed;

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    /**
     * The horizontal scale; setScale sets both axes.
     */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float value) {
        scaleX = value;
        scaleY = value;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float value) {
        scaleX = value;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float value) {
        scaleY = value;
    }

    /**
     * Rotation in radians, clockwise on screen (y grows downward).
     */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float value) {
        rotation = value;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float value) {
        pivotX = value;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float value) {
        pivotY = value;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Depth used to order plain objects among actors; NaN (the default) means "no depth", and
     * z-ordering skips such objects.
     */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float value) {
        pseudoZ = value;
    }

    /**
     * Colour as 0xRRGGBB. It tints (multiplies) the shapes of this object and of everything under
     * it; white, the default, leaves them as they are.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int value) {
        // Any alpha bits are dropped: 0xFF336699 is stored as 0x336699.
        color = value & 0xFFFFFF;
    }

    /**
     * Sets the colour of a part that the landscape light then falls on: like setColor, the light's
     * colour transforms (of this object and its parents) still apply over it.
     */
    public void setColorLight(int value) {
        setColor(value);
    }

    /**
     * The applied colour transform (see ColorTransform for its layout), null when none is set.
     */
    public float[] getColorTransform() {
        return colorTransform;
    }

    /**
     * Copies the given transform in; null removes it.
     */
    public void setColorTransform(float[] value) {
        if (value == null) {
            colorTransform = null;
            return;
        }
        if (colorTransform == null) {
            colorTransform = ColorTransform.create();
        }
        // The value is copied into an array this object keeps, so later edits to value do not
        // reach it; value needs at least SIZE entries.
        System.arraycopy(value, 0, colorTransform, 0, ColorTransform.SIZE);
    }

    /**
     * Returns an editable transform holding the current one (identity when none is set). Edits
     * take effect on applyColorTransform.
     */
    public float[] requestColorTransform() {
        // One buffer per object: each call refills it, discarding edits not yet applied.
        if (requestedColorTransform == null) {
            requestedColorTransform = ColorTransform.create();
        }
        if (colorTransform != null) {
            System.arraycopy(colorTransform, 0, requestedColorTransform, 0, ColorTransform.SIZE);
        } else {
            ColorTransform.identity(requestedColorTransform);
        }
        return requestedColorTransform;
    }

    /**
     * Applies the transform returned by requestColorTransform.
     */
    public void applyColorTransform() {
        if (requestedColorTransform == null) {
            throw new IllegalStateException("requestColorTransform() was not called");
        }
        // The buffer is copied, so later edits need another applyColorTransform call.
        setColorTransform(requestedColorTransform);
    }

    /**
     * Hit area in local coordinates; when null the measured content bounds are used.
     */
    public Rectangle getHitRect() {
        return hitRect;
    }

    public void setHitRect(Rectangle value) {
        hitRect = value;
    }

    /**
     * Drawing is clipped to this rectangle in local coordinates; null means no clipping.
     */
    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle value) {
        clipRect = value;
    }

    /**
     * Only interactive objects receive pointer events from the stage.
     */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean value) {
        interactive = value;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Maps a local point to stage coordinates. out may be the same object as local.
     */
    public Point localToGlobal(Point local, Point out) {
        // Both coordinates are read before out is written, which lets out be local.
        float px = local.x;
        float py = local.y;
        DisplayObject dob = this;
        while (dob != null) {
            // Per level: subtract the pivot, scale, rotate, then add the position.
            float lx = (px - dob.pivotX) * dob.scaleX;
            float ly = (py - dob.pivotY) * dob.scaleY;
            if (dob.rotation != 0f) {
                double cos = Math.cos(dob.rotation);
                double sin = Math.sin(dob.rotation);
                float rx = (float) (lx * cos - ly * sin);
                float ry = (float) (lx * sin + ly * cos);
                lx = rx;
                ly = ry;
            }
            px = lx + dob.x;
            py = ly + dob.y;
            // The Stage's own transform is applied, but nothing above it.
            if (dob instanceof Stage) break;
            dob = dob.parent;
        }
        out.x = px;
        out.y = py;
        return out;
    }

    /**
     * Maps a stage point into local coordinates. Returns false (out untouched) when a zero scale
     * on the way makes the mapping impossible.
     */
    public boolean globalToLocal(Point global, Point out) {
        float px = global.x;
        float py = global.y;
        // The parent maps the point into parent space first; the Stage ends the recursion.
        if (parent != null && !(this instanceof Stage)) {
            Point p = new Point();
            if (!parent.globalToLocal(global, p)) return false;
            px = p.x;
            py = p.y;
        }
        // Checked before the division below; a zero scale collapses the axis and has no inverse.
        if (scaleX == 0f || scaleY == 0f) return false;
        float lx = px - x;
        float ly = py - y;
        if (rotation != 0f) {
            // Undoes localToGlobal in reverse order: position, rotation, scale, then pivot.
            double cos = Math.cos(-rotation);
            double sin = Math.sin(-rotation);
            float rx = (float) (lx * cos - ly * sin);
            float ry = (float) (lx * sin + ly * cos);
            lx = rx;
            ly = ry;
        }
        // out is written only here, so it stays untouched on false and may be the same object as
        // global.
        out.x = lx / scaleX + pivotX;
        out.y = ly / scaleY + pivotY;
        return true;
    }

    /**
     * True when the stage point falls in the hit rect (or, without one, in the measured bounds).
     */
    public boolean hitTest(float stageX, float stageY) {
        Point p = new Point();
        // Visibility and the interactive flag are not checked here.
        if (!globalToLocal(new Point(stageX, stageY), p)) return false;
        Rectangle r = hitRect;
        if (r == null) {
            // Content bounds exclude the object's own transform, matching the local point p.
            r = DisplayUtils.measureBounds(this);
            if (r == null) return false;
        }
        return r.contains(p.x, p.y);
    }

    /**
     * Delivers a pointer event that reached this object.
     */
    public void motion(PointerEvent e) {
        // A disposed object ignores pointer events.
        if (disposed) return;
        doMotion(e);
    }

    /**
     * Removes the object from its parent, disposes its children (containers) and calls doDispose.
     * Calling it again does nothing.
     */
    public void dispose() {
        if (disposed) return;
        // Set first so a call from a hook during removal returns at once.
        disposed = true;
        if (parent != null) {
            // The stage-removed and removed hooks run before the children are disposed and before
            // doDispose.
            parent.removeChild(this);
        }
        doDisposeChildren();
        doDispose();
    }

    void doDisposeChildren() {
    }

    void setStageTree(Stage value) {
        if (value != null) {
            stage = value;
            // The finally clears the flag even when doStageAdded throws.
            addingToStage = true;
            try {
                doStageAdded();
            } finally {
                addingToStage = false;
            }
        } else {
            // getStage() still returns the stage while doStageRemoved runs.
            doStageRemoved();
            stage = null;
        }
    }

    void added() {
        doAdded();
    }

    void removed() {
        doRemoved();
    }

    protected void doAdded() {
    }

    protected void doRemoved() {
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    protected void doMotion(PointerEvent e) {
    }

    protected void doDispose() {
    }

    @Override
    public String toString() {
        String cls = getClass().getSimpleName();
        return name == null ? cls : cls + "(" + name + ")";
    }
}
