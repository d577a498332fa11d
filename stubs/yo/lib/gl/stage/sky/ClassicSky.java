// Plain stand-in for the classic sky renderer: a flat-coloured placeholder that keeps the sky
// model's real size (model units times unit size) and paints it in the model's colour (night
// colour at night) behind the lightning layer it holds.
package yo.lib.gl.stage.sky;

import app.core.lib.view.stage.sky.model.SkyModel;

import base.lib.sky.SkyBase;

import rs.lib.mp.display.Sprite;

import yo.lib.gl.stage.sky.lightening.LighteningBox;

public final class ClassicSky extends SkyBase {
    private final SkyModel model = new SkyModel();
    public final LighteningBox lightening = new LighteningBox();
    private final Sprite body = new Sprite();

    public ClassicSky() {
        name = "classicSky";
        addChild(body);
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
        body.setSize(getWidth(), getHeight());
        body.setColor(model.color);
    }
}
