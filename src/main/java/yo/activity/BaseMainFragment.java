/*
 * Abstract base for the main screen fragments: subclasses supply back handling, intent handling,
 * refresh and loading state, while contentView, stopped and visible hold the shared view and
 * lifecycle flags.
 */
package yo.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseMainFragment extends Fragment {
    protected View contentView;
    protected boolean stopped = false;
    protected boolean visible = true;

    public abstract boolean canGoBack();

    public abstract void handleIntent(Intent intent);

    public abstract void refresh();

    public abstract void setLoading(boolean loading);

    public View getRootView() {
        return this.contentView;
    }

    public boolean isStopped() {
        return this.stopped;
    }
}
