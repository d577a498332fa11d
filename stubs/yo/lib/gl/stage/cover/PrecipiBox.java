// Plain stand-in for the precipitation layer (rain, snow): a placeholder container above the
// land, named "precipitation"; nothing falls.
package yo.lib.gl.stage.cover;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.MpPrecipiBox;

public final class PrecipiBox extends MpPrecipiBox {
    private DisplayObjectContainer layer;

    public PrecipiBox(WindContext windContext) {
    }

    @Override
    protected void doAttach() {
        layer = new DisplayObjectContainer();
        layer.name = "precipitation";
        getContainer().addChild(layer);
    }

    @Override
    protected void doDetach() {
        layer.dispose();
        layer = null;
    }
}
