package yo.lib.gl.town.house.window;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.color.ColorTransformUtil;

import yo.lib.gl.town.house.Room;

/**
 * A window pane of a room: dark glass taking the daylight of the house's distance, glowing in
 * the classic lamp colour while its room is lit.
 */
public class SimpleWindow extends Room.Child {
    public static final int CLASSIC_LAMP_COLOR = 0xFFD27A;
    public static final int GLASS_COLOR = 0x46505A;

    public SimpleWindow(Room room, String name) {
        super(room, name);
    }

    @Override
    public void updateLight() {
        WindContext context = room.house.getContext();
        float distance = room.house.part.getDistance();
        if (room.isLightOn()) {
            // Lit: the classic lamp tint is concatenated onto the lit daylight.
            context.computeLight(ct, distance, true);
            float[] lamp = ColorTransformUtil.tint(ColorTransformUtil.create(), CLASSIC_LAMP_COLOR, 1f);
            ColorTransformUtil.concat(lamp, ct, ct);
        } else {
            context.computeLight(ct, distance, false);
            // Unlit: glass colour at 0.6 on the plain daylight.
            float[] glass = ColorTransformUtil.blend(ColorTransformUtil.create(), GLASS_COLOR, 0.6f);
            // ct is both an input and the output of concat.
            ColorTransformUtil.concat(glass, ct, ct);
        }
        dob.setColorTransform(ct);
    }
}
