// Plain stand-in for the GL water layer (shaders, waves, foam and their sounds): it keeps the
// screen texture, its size, its effect flags and its sound controller, and shows itself as one
// plain water-coloured rectangle.
package yo.lib.gl.effects.water.real;

import rs.lib.mp.display.Sprite;

import yo.lib.gl.stage.landscape.LandscapeView;

public class WaterLayer extends Sprite {
    public static final int COLOR = 0x2E6F8E;

    public final LandscapeView view;
    private Object screenTextureObject;
    private OceanSoundController soundController;
    private boolean showSSS, showBeach, showDeepWater, showLocalFoam, showGlobalFoam, showFoamShadow, showInteractiveWater;

    public WaterLayer(LandscapeView view) {
        this.view = view;
        name = "water";
        setColor(COLOR);
    }

    public Object getScreenTextureObject() {
        return screenTextureObject;
    }

    public void setScreenTextureObject(Object value) {
        screenTextureObject = value;
    }

    public OceanSoundController getSoundController() {
        return soundController;
    }

    public void setSoundController(OceanSoundController value) {
        soundController = value;
    }

    public boolean isShowSSS() {
        return showSSS;
    }

    public void setShowSSS(boolean value) {
        showSSS = value;
    }

    public boolean isShowBeach() {
        return showBeach;
    }

    public void setShowBeach(boolean value) {
        showBeach = value;
    }

    public boolean isShowDeepWater() {
        return showDeepWater;
    }

    public void setShowDeepWater(boolean value) {
        showDeepWater = value;
    }

    public boolean isShowLocalFoam() {
        return showLocalFoam;
    }

    public void setShowLocalFoam(boolean value) {
        showLocalFoam = value;
    }

    public boolean isShowGlobalFoam() {
        return showGlobalFoam;
    }

    public void setShowGlobalFoam(boolean value) {
        showGlobalFoam = value;
    }

    public boolean isShowFoamShadow() {
        return showFoamShadow;
    }

    public void setShowFoamShadow(boolean value) {
        showFoamShadow = value;
    }

    public boolean isShowInteractiveWater() {
        return showInteractiveWater;
    }

    public void setShowInteractiveWater(boolean value) {
        showInteractiveWater = value;
    }

    @Override
    protected void doDispose() {
        if (soundController != null) {
            soundController.dispose();
            soundController = null;
        }
        screenTextureObject = null;
    }
}
