/*
 * Yacht actor, scale 1.1 at depth 70 to 200, whose motion follows the wind: on staging and on each
 * context change it recomputes direction and speed.
 */
package app.ocean.life;

import rs.lib.mp.Range;
import rs.lib.mp.event.ValueEvent;

public final class YachtLife extends BoatActor {
    public YachtLife(OceanLifePart oceanLife) {
        super(oceanLife, "Yaht");
        setScale(1.1F);
        setZRange(new Range(70.0F, 200.0F));
        setTapReaction(1);
        setSoundName("yolib/duck-08");
    }

    private final void updateSpeed() {
        float wind = getContext().getWindSpeed();
        setDirection(wind < 0.0F ? 1 : 2);

        // The factor is at least 1: wind 10 gives max(1, 5) = 5 widths and wind 3 gives 0.45,
        // raised to 1. Squaring drops the sign, so direction comes only from the check above.
        float effectiveWind = Math.max(1.0F, wind * wind * 0.05F);
        vx = effectiveWind * getWidth() * getDirectionSign();
    }

    @Override
    protected void onContextChanged(ValueEvent e) {
        updateSpeed();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        updateSpeed();
    }
}
