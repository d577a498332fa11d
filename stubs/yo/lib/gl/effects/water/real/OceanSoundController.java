// Plain stand-in for the water layer's surf sound controller: it plays nothing of its own; it
// keeps the context and the sound manager it was loaded with, so a run can show that the water
// layer got it.
package yo.lib.gl.effects.water.real;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.task.Task;

public class OceanSoundController {
    public final WindContext context;
    public final RsSoundManager soundManager;
    private boolean disposed;

    public OceanSoundController(WindContext context, RsSoundManager soundManager) {
        this.context = context;
        this.soundManager = soundManager;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }

    /** Builds the controller on the thread it is started on (the landscape's sound thread task). */
    public static class LoadTask extends Task {
        private final WindContext context;
        private final RsSoundManager soundManager;
        private OceanSoundController soundController;

        public LoadTask(WindContext context, RsSoundManager soundManager) {
            this.context = context;
            this.soundManager = soundManager;
            setName("OceanSoundController.LoadTask");
        }

        public OceanSoundController getSoundController() {
            return soundController;
        }

        @Override
        protected void doStart() {
            soundController = new OceanSoundController(context, soundManager);
            done();
        }
    }
}
