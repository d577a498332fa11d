/*
 * Hosts the main fragment under the tag "main" and forwards new intents and back presses to it.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import core.lib.DisplayInfo;

import yo.app.R;
import yo.host.store.settings.GeneralSettings;

/**
 * The launcher activity: it holds the MainFragment, hands it new intents and back presses, and
 * counts the app's starts.
 */
public class MainActivity extends AppCompatActivity {
    public static final String FRAGMENT_TAG = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        DisplayInfo.update();
        // Only a fresh start counts a start and adds the fragment. After a restore, the fragment
        // manager brings back the tagged fragment itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            GeneralSettings.incrementCount();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, new MainFragment(), FRAGMENT_TAG)
                    .commitNow();
        }
    }

    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so getIntent() returns the newest intent rather than the launching one.
        setIntent(intent);
        getMainFragment().handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        MainFragment fragment = getMainFragment();
        // A true return means the fragment consumed the press; otherwise, or with no fragment,
        // default back handling runs.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
