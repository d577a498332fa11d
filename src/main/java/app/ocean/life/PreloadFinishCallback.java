/*
 * Completion callback for the ocean sprite load task. Unless the task was cancelled, it hands the
 * loaded sprite tree to the OceanLifePart, and it throws IllegalStateException if the task
 * finished without one.
 */
package app.ocean.life;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.TaskRunnable;

final class PreloadFinishCallback extends Lambda implements Function1 {
    final SpriteTreeLoadTask task;
    final OceanLifePart oceanLife;

    @Override
    public Object invoke(Object runnable) {
        this.invoke((TaskRunnable) runnable);
        return Unit.INSTANCE;
    }

    public final void invoke(TaskRunnable runnable) {
        // A cancelled load leaves the part's spriteTree null, which doDispose checks for.
        if (this.task.isCancelled()) {
            return;
        }
        SpriteTree tree = this.task.spriteTree;
        if (tree == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            this.oceanLife.setSpriteTree(tree);
        }
    }

    PreloadFinishCallback(SpriteTreeLoadTask task, OceanLifePart oceanLife) {
        super(1);
        this.task = task;
        this.oceanLife = oceanLife;
    }
}
