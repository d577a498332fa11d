package app.main.model.core.stage.context;

import lib.mp.core.gl.stage.landscape.WindContext;

/**
 * The context of one layer of the landscape stage (see {@link LandscapeContextHolder}): the wind
 * context it shares with the landscape and the layer's id.
 */
public final class LandscapeContext {
    /**
     * Shared, not owned: the context of every layer holds this same wind context.
     */
    private final WindContext windContext;
    private final int layer;

    /**
     * Package-private: contexts are made only through LandscapeContextHolder, one per layer.
     */
    LandscapeContext(WindContext windContext, int layer) {
        this.windContext = windContext;
        this.layer = layer;
    }

    public WindContext getWindContext() {
        return windContext;
    }

    public int getLayer() {
        return layer;
    }
}
