/*
 * Builds a horse actor from its art. It tints the body by skin, keeps the head's resting height
 * and puts five tracks into one track stack. Selecting a track moves the head to match. Each
 * non-looping track switches to walking when it ends. Every tick advances the selected track by
 * the time since the last tick and, while walking, moves the horse along its direction.
 */
package yo.lib.gl.animals.horse;

import kotlin.Unit;

import rs.lib.mp.animation.Track;
import rs.lib.mp.animation.TrackStack;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * A horse. Its art faces left (children "body" and "head"); its tracks are the animations it can
 * show, one at a time. A start-walk track leads into "walk_left", and while "walk_left" plays the
 * horse steps forward at WALK_SPEED times its scale. Head-down tracks lower the head.
 */
public class Horse extends LandscapeActor {
    public static final String STAND = "stand_left";
    public static final String GRAZE = "graze_left";
    public static final String WALK = "walk_left";
    public static final String START_WALK = "start_walk_left";
    public static final String START_WALK_HEAD_DOWN = "start_walk_head_down_left";
    /** Pixels per second at scale 1. */
    public static final float WALK_SPEED = 30f;
    /**
     * Picked by skin modulo the count with floorMod, so any int works: skin 4 picks index 1, and
     * skin -1 picks index 2.
     */
    private static final int[] SKIN_COLORS = {0x8B5A2B, 0x4A3324, 0xD8CFC0};

    private final TrackStack trackStack = new TrackStack();
    private final DisplayObject head;
    private final float headY;
    /**
     * Stays -1 until the first tick, which only records the time, so the first step has a known
     * start.
     */
    private long lastTickTime = -1;

    public Horse(LandscapeView view, DisplayObject content, int skin) {
        super(view, content);
        name = "horse";
        setMcDirection(1);
        DisplayObjectContainer c = content instanceof DisplayObjectContainer ? (DisplayObjectContainer) content : null;
        DisplayObject body = c == null ? null : c.getChildByNameOrNull("body");
        if (body != null) {
            body.setColor(SKIN_COLORS[Math.floorMod(skin, SKIN_COLORS.length)]);
        }
        head = c == null ? null : c.getChildByNameOrNull("head");
        // The resting height is read once, so head-down tracks offset from it instead of adding
        // offset to offset.
        headY = head == null ? 0f : head.getY();
        addTrack(STAND, 1, true);
        addTrack(GRAZE, 48, true);
        addTrack(WALK, 24, true);
        addTrack(START_WALK, 16, false);
        addTrack(START_WALK_HEAD_DOWN, 20, false);
        trackStack.setOnSelect(track -> {
            if (head != null) {
                boolean down = track.getName().equals(GRAZE) || track.getName().equals(START_WALK_HEAD_DOWN);
                // The head drops 12 for grazing and the head-down start. Any other track returns
                // it to its resting height.
                head.setY(headY + (down ? 12f : 0f));
            }
            return Unit.INSTANCE;
        });
        trackStack.selectTrackByName(STAND);
    }

    private void addTrack(String trackName, int frames, boolean loop) {
        Track track = new Track(trackName, frames, loop);
        if (!loop) {
            // Only the non-looping tracks end, so they are the ones that hand over to walking.
            track.getTimeline().setOnFinish(() -> {
                trackStack.selectTrackByName(WALK);
                return Unit.INSTANCE;
            });
        }
        trackStack.add(track);
    }

    public TrackStack getTrackStack() {
        return trackStack;
    }

    public boolean isWalking() {
        Track track = trackStack.getSelectedTrack();
        return track != null && track.isPlaying() && WALK.equals(track.getName());
    }

    @Override
    public void tick(long time) {
        if (lastTickTime != -1 && isPlay()) {
            long delta = time - lastTickTime;
            trackStack.tick(delta);
            if (isWalking()) {
                // For example, scale 0.5 and a 100 ms tick move 30 × 0.5 × 100 / 1000 = 1.5
                // pixels.
                setWorldX(getWorldX() + getDirectionSign() * WALK_SPEED * getScale() * delta / 1000f);
            }
        }
        // The time is recorded even while the horse is not playing, so resuming advances from the
        // last tick instead of counting the paused span.
        lastTickTime = time;
        super.tick(time);
    }
}
