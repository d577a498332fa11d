// Plain stand-in for the GL renderer: no GL context and no textures. It holds what the landscape
// code asks a renderer for (its stage, its ticker, its GLES version and its size) and the Android
// context that sprite collections are read through. StageView shows its stage on screen.
package rs.lib.mp.render.gl;

import android.content.Context;

import rs.lib.mp.display.Stage;
import rs.lib.mp.time.Ticker;

public class GlRenderer {
    private final Context context;
    private final Stage stage = new Stage();
    private final Ticker ticker = new Ticker();
    private int glesVersion = 2;
    private int width;
    private int height;

    public GlRenderer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Stage getStage() {
        return stage;
    }

    public Ticker getTicker() {
        return ticker;
    }

    /**
     * Major GLES version of the (absent) surface; 2 unless set.
     */
    public int getGlesVersion() {
        return glesVersion;
    }

    public void setGlesVersion(int value) {
        glesVersion = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        stage.setSize(width, height);
    }
}
