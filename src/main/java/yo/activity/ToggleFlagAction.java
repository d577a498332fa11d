/*
 * Zero-argument Kotlin function that passes the stored enabled flag to the controller's setEnabled
 * when invoked, returning null.
 */
package yo.activity;

import kotlin.jvm.functions.Function0;

public final class ToggleFlagAction implements Function0 {
    public final MainController controller;
    public final boolean enabled;

    public ToggleFlagAction(MainController controller, boolean enabled) {
        this.controller = controller;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        this.controller.setEnabled(this.enabled);
        return null;
    }
}
