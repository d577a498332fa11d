// Plain stand-in for the guide's start request (the guide itself is a stand-in, see
// GuideController): the options a caller sets before GuideController.start.
package yo.activity.guide;

public final class GuideRequest {
    public final GuideController controller;
    public boolean testMode;
    public boolean skipIntro;
    public boolean forceStart;

    public GuideRequest(GuideController controller) {
        this.controller = controller;
    }

    @Override
    public String toString() {
        return "testMode=" + testMode + ", skipIntro=" + skipIntro + ", forceStart=" + forceStart;
    }
}
