package app.main.landscape.builtin.park.lake;

import app.core.lib.view.stage.sky.model.SkyModel;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/** The park's lake: its "water" reflects the colour of the sky, and it freezes in winter. */
public class LakePart extends StaticObjectPart {
    public LakePart() {
        super("lake_mc", 400);
        snowInWinter = true;
    }

    @Override
    protected void updateLight() {
        super.updateLight();
        DisplayObject water = ((DisplayObjectContainer) dob).getChildByNameOrNull("water");
        SkyModel sky = getView().getSkyModel();
        if (water != null) {
            water.setColor(getContext().lightModel.isNight() || sky == null ? SkyModel.NIGHT_COLOR : sky.getColor(0xFF) & 0xFFFFFF);
        }
    }
}
