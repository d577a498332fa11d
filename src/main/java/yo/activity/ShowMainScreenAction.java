/*
 * Zero-argument Kotlin function that switches the stored fragment to its main screen when invoked,
 * returning null.
 */
package yo.activity;

import kotlin.jvm.functions.Function0;

public final class ShowMainScreenAction implements Function0 {
    public final MainFragment fragment;

    public ShowMainScreenAction(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.showMainScreen();
        return null;
    }
}
