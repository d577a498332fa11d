// Plain stand-in for the sky part of a landscape view: puts the ClassicSky placeholder behind
// the land while attached and keeps its colour with the context's sun.
package yo.lib.gl.stage.sky;

import lib.mp.core.gl.stage.landscape.WindState;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;

public final class ClassicSkyPart extends LandscapePart {
    private final ClassicSky skyView = new ClassicSky();

    public ClassicSkyPart(LandscapeView view) {
        super("sky");
    }

    public ClassicSky getSkyView() {
        return skyView;
    }

    @Override
    protected void doAttach() {
        getContainer().addChildAt(skyView, 0);
        update();
    }

    @Override
    protected void doDetach() {
        if (skyView.parent != null) {
            skyView.parent.removeChild(skyView);
        }
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        if (delta.all || delta.light) {
            update();
        }
    }

    private void update() {
        skyView.getModel().setSunElevation(getContext().lightModel.getSunElevation());
        skyView.update();
    }

    @Override
    protected void doDispose() {
        skyView.dispose();
    }
}
