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
 * One horse of a WalkingHorsesPart, living in its walking area: it walks in, then grazes.
 */
public class WalkingHorsePart extends LandscapePart {
    /** How far outside the border a horse starts, in vector units. */
    public static final float OUTSIDE = 120f;
    /**
     * Example: at leftBorder 0 and vector scale 2, a horse entering from the left starts at world
     * x -240.
     */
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
        // Example: vector scale 0.5 and distanceScale 0.8 give a horse scale of 0.4.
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
        // A NaN target lets BrowseScript decide from the current track.
        horse.runScript(new BrowseScript(this, Float.NaN));
    }

    /** Puts the horse outside the area on the given side and lets it walk in and browse. */
    public void enter(boolean fromLeft) {
        float s = host.getVectorScale();
        horse.setWorldX(fromLeft ? (area.leftBorder - OUTSIDE) * s : (area.rightBorder + OUTSIDE) * s);
        // The walk goes on only while (targetX - x) times the direction sign is positive.
        horse.setDirection(fromLeft ? 2 : 1);
        horse.getTrackStack().selectTrackByName(Horse.START_WALK);
        horse.runScript(new BrowseScript(this, randomX()));
    }

    private float randomX() {
        // Uniform in [leftBorder, rightBorder) in vector units, scaled to pixels. Example: 100,
        // 300 and 0.25 give 150 before scaling.
        return (area.leftBorder + Random.Default.nextFloat() * (area.rightBorder - area.leftBorder)) * host.getVectorScale();
    }

    @Override
    protected void doAttach() {
        // The parent check keeps a second attach from adding the horse twice.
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
        // All horses of a host are lit at the host's distance.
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

    /** Walks the horse to targetX (a staged walk goes on to a point ahead or to the border), then it grazes. */
    static final class BrowseScript extends ActorScript {
        private final Horse horse;
        private float targetX;

        BrowseScript(WalkingHorsePart part, float targetX) {
            super(part.horse);
            this.horse = part.horse;
            this.targetX = targetX;
            Track track = horse.getTrackStack().getSelectedTrack();
            // Only a horse still moving, meaning a playing track other than GRAZE or STAND, gets a
            // walk target.
            if (Float.isNaN(targetX) && track != null && track.isPlaying() && !track.getName().equals(Horse.GRAZE)
                    && !track.getName().equals(Horse.STAND)) {
                float x = part.randomX();
                boolean ahead = (x - horse.getWorldX()) * horse.getDirectionSign() > 0;
                float border = (horse.getDirectionSign() > 0 ? part.area.rightBorder : part.area.leftBorder) * part.host.getVectorScale();
                // If the random x lies behind the horse, it walks on to the border it is heading
                // for rather than turning.
                this.targetX = ahead ? x : border;
            }
        }

        @Override
        protected void doStart() {
            // With no target, the horse grazes and the script ends at once.
            if (Float.isNaN(targetX)) {
                horse.getTrackStack().selectTrackByName(Horse.GRAZE);
                finish();
            }
        }

        @Override
        protected void doTick(long delta) {
            // Reaching or passing the target ends the walk, which also covers overshooting it
            // between ticks.
            if ((targetX - horse.getWorldX()) * horse.getDirectionSign() <= 0) {
                horse.getTrackStack().selectTrackByName(Horse.GRAZE);
                finish();
            }
        }
    }
}
