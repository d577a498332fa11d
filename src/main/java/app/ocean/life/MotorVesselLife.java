/*
 * Large motor vessel actor, scale 4 at depth 200 to 400. When staged it picks direction 1 or 2
 * with equal odds and sets vx to 0.3 of its width times the direction sign.
 */
package app.ocean.life;

import kotlin.random.Random;

import rs.lib.mp.Range;

public final class MotorVesselLife extends BoatActor {
    public MotorVesselLife(OceanLifePart oceanLife) {
        super(oceanLife, "MotorVessel");
        setScale(4.0F);
        setZRange(new Range(200.0F, 400.0F));
    }

    private final float baseSpeed() {
        return getWidth() * 0.3F;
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
