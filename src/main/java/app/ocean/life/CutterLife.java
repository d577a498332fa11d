/*
 * Cutter boat actor, scale 1.1 at depth 70 to 200, with tap reaction 2 and a sound. When staged it
 * picks direction 1 or 2 with equal odds and sets vx to twice its width times the direction sign.
 */
package app.ocean.life;

import kotlin.random.Random;

import rs.lib.mp.Range;

public final class CutterLife extends BoatActor {
    public CutterLife(OceanLifePart oceanLife) {
        super(oceanLife, "Cutter");
        setScale(1.1F);
        setZRange(new Range(70.0F, 200.0F));
        setTapReaction(2);
        setSoundName("yolib/duck-08");
    }

    private final float baseSpeed() {
        return getWidth() * 2.0F;
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();

        float rnd = Random.Default.nextFloat();
        setDirection(rnd < 0.5F ? 1 : 2);

        float speed = baseSpeed();
        vx = speed * getDirectionSign();
    }
}
