package yo.lib.gl.stage.landscape.parts.horse;

import app.actor.ActorScript;

import kotlin.random.Random;

import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.animation.Track;
import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.display.DisplayObject;

import yo.lib.gl.animals.horse.Horse;
import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * One horse of a WalkingHorsesPart, living in its walking area: browse() lets it graze and walk
 * about between the borders until, after a few turns, it leaves through an entrance.
 */
public class WalkingHorsePart extends LandscapePart {
    /** How far outside the border a horse starts and ends, in vector units. */
    public static final float OUTSIDE = 120f;
    private final WalkingHorsesPart host;
    private final HorseWalkingArea area;
    private final Horse horse;
    private final float[] ct = ColorTransform.create();

    WalkingHorsePart(WalkingHorsesPart host, DisplayObject content, int skin, HorseWalkingArea area) {
        super("horse");
        this.host = host;
        this.area = area;
        float vectorScale = host.getVectorScale();
        horse = new Horse(host.getView(), content, skin);
        horse.setScale(vectorScale * host.distanceScale);
        horse.setWorldY(area.y * vectorScale);
    }

    public Horse getHorse() {
        return horse;
    }

    public HorseWalkingArea getArea() {
        return area;
    }

    /** Lets the horse live in its area, starting from the pose it is in. */
    public void browse() {
        horse.runScript(new BrowseScript(this, Float.NaN));
    }

    /** Puts the horse outside the area on the given side and lets it walk in and browse. */
    public void enter(boolean fromLeft) {
        float s = host.getVectorScale();
        horse.setWorldX(fromLeft ? (area.leftBorder - OUTSIDE) * s : (area.rightBorder + OUTSIDE) * s);
        horse.setDirection(fromLeft ? 2 : 1);
        horse.runScript(new BrowseScript(this, randomX()));
    }

    private float randomX() {
        return (area.leftBorder + Random.Default.nextFloat() * (area.rightBorder - area.leftBorder)) * host.getVectorScale();
    }

    @Override
    protected void doAttach() {
        if (horse.parent == null) {
            getContainer().addChild(horse);
        }
        updateLight();
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    private void updateLight() {
        getContext().computeLight(ct, host.getDistance(), false);
        horse.content.setColorTransform(ct);
    }

    @Override
    protected void doDetach() {
        if (horse.parent != null) {
            horse.parent.removeChild(horse);
        }
    }

    @Override
    protected void doDispose() {
        horse.dispose();
    }

    /**
     * Walks the horse to targetX (when set), then alternates grazing (4-12 s) and walks to random
     * points of the area; after 3 to 6 walks it goes out through an entrance.
     */
    static final class BrowseScript extends ActorScript {
        private final WalkingHorsePart part;
        private final Horse horse;
        private float targetX;
        private long waitMs;
        private int walksLeft = 3 + Random.Default.nextInt(4);
        private boolean leaving;

        BrowseScript(WalkingHorsePart part, float targetX) {
            super(part.horse);
            this.part = part;
            this.horse = part.horse;
            this.targetX = targetX;
        }

        @Override
        protected void doStart() {
            if (!Float.isNaN(targetX)) {
                walkTo(targetX);
                return;
            }
            Track track = horse.getTrackStack().getSelectedTrack();
            boolean walking = track != null && track.isPlaying() && !track.getName().equals(Horse.GRAZE)
                    && !track.getName().equals(Horse.STAND);
            if (walking) {
                // a staged walk goes on to a point ahead, or to the border
                float x = part.randomX();
                boolean ahead = (x - horse.getWorldX()) * horse.getDirectionSign() > 0;
                float border = (horse.getDirectionSign() > 0 ? part.area.rightBorder : part.area.leftBorder) * part.host.getVectorScale();
                targetX = ahead ? x : border;
            } else {
                waitMs = 4000 + Random.Default.nextInt(8000);
            }
        }

        private void walkTo(float x) {
            targetX = x;
            horse.setDirection(x < horse.getWorldX() ? 1 : 2);
            horse.getTrackStack().selectTrackByName(Horse.START_WALK);
        }

        @Override
        protected void doTick(long delta) {
            if (!Float.isNaN(targetX)) {
                if ((targetX - horse.getWorldX()) * horse.getDirectionSign() > 0) {
                    return;
                }
                targetX = Float.NaN;
                if (leaving) {
                    finish();
                    part.host.onHorseLeft(part);
                    return;
                }
                horse.getTrackStack().selectTrackByName(Horse.GRAZE);
                waitMs = 4000 + Random.Default.nextInt(8000);
                return;
            }
            waitMs -= delta;
            if (waitMs > 0) {
                return;
            }
            walksLeft--;
            if (walksLeft <= 0 && part.area.hasEntrance()) {
                HorseWalkingArea a = part.area;
                boolean left = a.leftEntrance && (!a.rightEntrance || Random.Default.nextBoolean());
                leaving = true;
                walkTo((left ? a.leftBorder - OUTSIDE : a.rightBorder + OUTSIDE) * part.host.getVectorScale());
            } else {
                walkTo(part.randomX());
            }
        }
    }
}
