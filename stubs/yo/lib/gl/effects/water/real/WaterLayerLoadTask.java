// Plain stand-in for the water layer's load task (shaders and wave textures): there is nothing to
// load for the stand-in layer, so it finishes at once.
package yo.lib.gl.effects.water.real;

import rs.lib.mp.task.Task;

public class WaterLayerLoadTask extends Task {
    private final WaterLayer waterLayer;

    public WaterLayerLoadTask(WaterLayer waterLayer) {
        this.waterLayer = waterLayer;
        setName("WaterLayerLoadTask");
    }

    @Override
    protected void doStart() {
        done();
    }
}
