// Plain stand-in for the classic sky renderer: a flat-coloured placeholder that keeps the sky
// model's real size (model units times unit size) and colour, and holds the lightning layer.
package yo.lib.gl.stage.sky;

import app.core.lib.view.stage.sky.model.SkyModel;

import base.lib.sky.SkyBase;

import yo.lib.gl.stage.sky.lightening.LighteningBox;

public final class ClassicSky extends SkyBase {
    private final SkyModel model = new SkyModel();
    public final LighteningBox lightening = new LighteningBox();

    public ClassicSky() {
        name = "classicSky";
        addChild(lightening);
    }

    public SkyModel getModel() {
        return model;
    }

    /** Takes the model's position, size (in pixels) and colour. */
    public void update() {
        setX(model.getX() * model.getUnitSize());
        setY(model.getY() * model.getUnitSize());
        setSize(model.getWidth() * model.getUnitSize(), model.getHeight() * model.getUnitSize());
        setColor(model.color);
    }
}
