package app.ocean.life;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;

public final class ShinerOcclusionView extends LandscapeView {
    public ShinerOcclusionView(Landscape landscape) {
        super(landscape);
    }

    /**
     * Boats and dolphins float at world y 0: the land, unscaled across the viewport, hangs from the
     * horizon, so the water lies below it and the sky above.
     */
    @Override
    protected void doLayout() {
        super.doLayout();
        if (landPart.dob != null) {
            landPart.dob.setScale(1f);
            landPart.dob.setX(0f);
            landPart.dob.setY(getHorizonLevel());
        }
    }

    @Override
    protected float doFindShinerOcclusion(float x, float y, float radius) {
        float level = getGlobalHorizonLevel();
        float sampleCount = 8.0F;
        float invSampleCount = 1.0F / sampleCount;
        int pointsBelow = 0;
        float step = (float) Math.PI * 2.0F * invSampleCount;

        // counts the sample points on the circle that lie below the horizon
        for (int i = 0; i < sampleCount; i++) {
            float angle = step * i;
            this.tempPoint.x = x + (float) Math.sin(angle) * radius;
            this.tempPoint.y = y + (float) Math.cos(angle) * radius;
            if (this.tempPoint.y > level) {
                pointsBelow += 1;
            }
        }

        // For example 3 of 8 points below the horizon gives 1 - 3/8 = 0.625.
        return 1.0F - pointsBelow / sampleCount;
    }
}
