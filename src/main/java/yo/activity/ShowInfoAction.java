/*
 * Zero-argument Kotlin function that, when invoked, shows the stored message as info on the stored
 * fragment and returns null rather than Unit.
 */
package yo.activity;

import kotlin.jvm.functions.Function0;

public final class ShowInfoAction implements Function0 {
    public final MainFragment fragment;
    public final String message;

    public ShowInfoAction(MainFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        this.fragment.showInfo(this.message);
        return null;
    }
}
