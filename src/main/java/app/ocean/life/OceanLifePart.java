/*
 * Fills an ocean scene with boats and dolphins. After attach it places five boats at random screen
 * x. From then on, a tick30 handler sends a new boat across from a screen edge each time 2000
 * ticker units pass and spawns a dolphin each time 1000 units pass. The preload task loads
 * ocean_collection, PreloadFinishCallback stores the resulting tree, and dispose releases it.
 */
package app.ocean.life;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.random.Random;

import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.event.Event;
import rs.lib.mp.math.MathUtil;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.Ticker;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapePart;

public final class OceanLifePart extends LandscapePart {
    public SpriteTree spriteTree;

    /**
     * -1 means not scheduled; tick30 skips a timer until doAfterAttach sets it.
     */
    private long nextMoveTime = -1;
    private long nextSpawnTime = -1;

    public OceanLifePart() {
        super("life");
    }

    private final void moveLifeAcross() {
        BoatActor actor = createLife();

        // Direction 2 starts at screen x 0 with world x moved back by half its width; any other
        // direction starts at the view's right edge moved forward by half its width.
        if (actor.getDirection() == 2) {
            actor.setScreenX(0.0F);
            actor.setWorldX(actor.getWorldX() - actor.getWidth() / 2);
        } else {
            actor.setScreenX(getView().getWidth());
            actor.setWorldX(actor.getWorldX() + actor.getWidth() / 2);
        }

        actor.startEntry();
    }

    private final void scheduleMove() {
        this.nextMoveTime = getContext().ticker.getTime() + 2000L;
    }

    private final void scheduleSpawn() {
        this.nextSpawnTime = getContext().ticker.getTime() + 1000L;
    }

    private final BoatActor createLife() {
        float rnd = Random.Default.nextFloat();

        BoatActor actor;
        // The odds are 70% cutter (rnd < 0.7), 20% yacht (0.7 up to 0.9) and 10% motor vessel;
        // e.g. rnd 0.85 gives a yacht.
        if (rnd < 0.7F) {
            actor = new CutterLife(this);
        } else if (rnd < 0.9) {
            actor = new YachtLife(this);
        } else {
            actor = new MotorVesselLife(this);
        }

        // Depth is drawn from the boat's own z range before it is added to the container.
        actor.setWorldZ(MathUtil.randomFromRange(actor.getZRange()));

        getContainer().addChild(actor);
        return actor;
    }

    private final void spawnDecor() {
        DolphinActor actor = new DolphinActor(this);
        actor.setWorldZ(MathUtil.randomFromRange(actor.getSwimRange()));
        actor.setScreenX(MathUtil.randomFloat(0.0F, getView().getWidth()));

        getContainer().addChild(actor);
        actor.startSwim();
    }

    /**
     * Unlike moveLifeAcross, these boats start at a random x within the view width rather than at
     * an edge.
     */
    private final void populate() {
        for (int i = 0; i < 5; i++) {
            BoatActor actor = createLife();
            actor.setScreenX(MathUtil.randomFloat(0.0F, getView().getWidth()));
            actor.startEntry();
        }
    }

    public final void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
    }

    @Override
    protected void doAfterAttach() {
        this.populate();
        final class Tick30Reference extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object event) {
                invoke((Event) event);
                return Unit.INSTANCE;
            }

            public final void invoke(Event event) {
                ((OceanLifePart) receiver).tick30(event);
            }

            Tick30Reference(OceanLifePart part) {
                super(1, part, OceanLifePart.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        this.getContext().ticker.tick30.add(new Tick30Reference(this));
        // The timers start after populate, so the first crossing boat and dolphin come 2000 and
        // 1000 ticker units later.
        this.scheduleMove();
        this.scheduleSpawn();
    }

    @Override
    protected Task doCreatePreloadTask() {
        LandscapeInfo info = this.getLandscape().info;
        if (info == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            SpriteTreeLoadTask task = new SpriteTreeLoadTask(this.getRenderer(), info.getLocalPath() + "/ocean_collection", 4);
            task.setOnFinishCallbackFun(new PreloadFinishCallback(task, this));
            return task;
        }
    }

    @Override
    protected void doDetach() {
        final class Tick30Reference extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object event) {
                invoke((Event) event);
                return Unit.INSTANCE;
            }

            public final void invoke(Event event) {
                ((OceanLifePart) receiver).tick30(event);
            }

            Tick30Reference(OceanLifePart part) {
                super(1, part, OceanLifePart.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        // A new reference object is passed to remove. Removal therefore depends on Kotlin function
        // reference equality, which compares receiver, owner, name and signature, matching the one
        // added in doAfterAttach.
        this.getContext().ticker.tick30.remove(new Tick30Reference(this));
    }

    @Override
    protected void doDispose() {
        // The sprite tree is set only when preload finishes, so it can still be null here.
        if (this.spriteTree != null) {
            this.getSpriteTree().dispose();
        }
    }

    public final void tick30(Event e) {
        Ticker ticker = this.getContext().ticker;
        // The test is strictly greater, so a time equal to the target waits one more tick. Each
        // firing reschedules from the current time, so late ticks cause no catch-up bursts.
        if (this.nextMoveTime != -1L && ticker.getTime() > this.nextMoveTime) {
            this.moveLifeAcross();
            this.scheduleMove();
        }
        if (this.nextSpawnTime != -1L && ticker.getTime() > this.nextSpawnTime) {
            this.spawnDecor();
            this.scheduleSpawn();
        }
    }

    public final SpriteTree getSpriteTree() {
        return this.spriteTree;
    }
}
