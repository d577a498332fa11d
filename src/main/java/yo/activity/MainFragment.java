/*
 * Hosts the main screen: once the host app has loaded, it reads the launch intent, sets the
 * controller's time and decides what to show. A landscape Uri or a location id is pushed onto the
 * back stack; no id, or "#home", clears the stack instead. show() turns an item into a title and a
 * landscape load, and it downloads the location's info first when it is missing. The back stack's
 * change signal calls show() with the event's item. The controller only runs between onResume and
 * onPause, and it is nulled in onDestroyView, which is how late callbacks detect a destroyed view.
 */
package yo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import rs.lib.mp.Logger;

import rs.lib.mp.Config;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.Localization;
import rs.lib.mp.task.TaskRunnable;
import rs.lib.mp.time.TimeUtil;

import yo.activity.guide.GuideController;
import yo.app.ActivityResultHelper;
import yo.app.AppContext;
import yo.app.R;
import yo.app.UrlOpener;
import yo.host.HostApp;
import yo.host.LandscapeManager;
import yo.host.LocationInfoDownloadTask;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.SelectedLocation;

/**
 * The main screen: the landscape of the location shown, loading state, title, the options menu
 * and the launch intent. The main screen proper shows the home location; a location or landscape
 * Uri from an intent goes on the back stack, whose top is what is shown, and back returns through
 * it to the home location. A location without info gets it from the server first.
 */
public class MainFragment extends BaseMainFragment {
    /**
     * Null until the host is ready, and handleIntent treats null as "park the intent for later".
     */
    private AppContext appContext;
    private MainController controller;
    private PhotoController photoController;
    private ReportMailer reportMailer;
    private GuideController guideController;
    private UrlOpener urlOpener;
    /**
     * onActivityResult offers each result here first, and only results this helper does not claim
     * go on to the superclass.
     */
    private final ActivityResultHelper activityResultHelper = new ActivityResultHelper();
    private final YoBackStack backStack = new YoBackStack();
    private View loadingView;
    private TextView titleView;
    private AlertDialog errorDialog;
    /** an intent that came before the host was loaded */
    private Intent pendingIntent;
    /** the back stack top when the landscape shown was loaded (null: the home location) */
    private YoBackStack.BackStackItem shownItem;

    /** A landscape Uri from an intent; items are equal when their Uris are. */
    public static final class UriBackStackItem extends YoBackStack.BackStackItem {
        public final Uri uri;

        public UriBackStackItem(Uri uri) {
            super("uri");
            this.uri = uri;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof UriBackStackItem && this.uri.equals(((UriBackStackItem) obj).uri);
        }

        @Override
        public int hashCode() {
            return this.uri.hashCode();
        }
    }

    /**
     * Registered in onViewCreated and removed in onDestroyView, so a back stack change never
     * reaches a destroyed view.
     */
    private final EventListener<YoBackStack.PopItemEvent> onBackStackPop = new EventListener<YoBackStack.PopItemEvent>() {
        @Override
        public void onEvent(YoBackStack.PopItemEvent event) {
            show(event.item);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.main_fragment, container, false);
        this.loadingView = this.contentView.findViewById(R.id.loading_progress);
        this.titleView = this.contentView.findViewById(R.id.location_title);
        // onHostReady and the info download callback test this field for null to see whether the
        // view still exists.
        this.controller = new MainController(this, this.contentView.findViewById(R.id.landscape_container));
        return this.contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.photoController = new PhotoController(this);
        this.photoController.init();
        this.reportMailer = new ReportMailer(this);
        this.guideController = new GuideController(requireActivity());
        this.urlOpener = new UrlOpener(requireActivity());
        // The listener goes in before requestLoad, because on the main thread with the host
        // already loaded the callback runs at once and can start pushing and showing items.
        this.backStack.changedSignal.add(this.onBackStackPop);
        HostApp.getInstance().requestLoad(this::onHostReady);
    }

    private void onHostReady() {
        // requestLoad may post the callback, so it can arrive after onDestroyView has nulled the
        // controller.
        if (this.controller == null) {
            return;
        }
        this.appContext = new AppContext(HostApp.getInstance());
        // An intent parked by handleIntent is newer than the activity's launch intent, so it wins.
        // It is cleared so it is not handled twice.
        Intent intent = this.pendingIntent != null ? this.pendingIntent : requireActivity().getIntent();
        this.pendingIntent = null;
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.controller.setEnabled(true);
    }

    @Override
    public void onPause() {
        this.controller.setEnabled(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the controllers are disposed, so no pop can call show()
        // on a disposed controller.
        this.backStack.changedSignal.remove(this.onBackStackPop);
        this.photoController.dispose();
        this.controller.dispose();
        this.controller = null;
        // The dialog belongs to the activity window and would outlive the view if left open.
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only the last intent that arrives before the host is ready is kept, because a later one
        // overwrites it.
        if (this.appContext == null) {
            this.pendingIntent = intent;
            return;
        }
        YoIntentParser parser = new YoIntentParser();
        try {
            parser.parseIntent(intent);
        } catch (YoActivityInputException e) {
            showError(e.getMessage());
            return;
        }
        Logger.log("MainFragment", "handleIntent: location=" + parser.locationId + ", uri=" + parser.uri + ", home=" + parser.isHomeLaunch);
        // a missing date is today's, a missing time the current one; with neither the time runs on
        long day = 24 * TimeUtil.HOUR_MS;
        long now = TimeUtil.now();
        boolean dated = !TimeUtil.isUndefined(parser.date) || !TimeUtil.isUndefined(parser.time);
        this.controller.setTime(!dated ? TimeUtil.UNDEFINED : (TimeUtil.isUndefined(parser.date) ? now - now % day : parser.date) + (TimeUtil.isUndefined(parser.time) ? now % day : parser.time));
        // A Uri takes precedence over a location id.
        if (parser.uri != null) {
            this.backStack.pushItem(new UriBackStackItem(parser.uri));
            show(this.backStack.peekItem());
        } else if (parser.locationId != null && !"#home".equals(parser.locationId)) {
            this.backStack.pushItem(new YoBackStack.LocationBackStackItem(parser.locationId));
            show(this.backStack.peekItem());
        } else {
            showMainScreen();
        }
    }

    /** Shows a back stack item; null is the main screen's home location. */
    private void show(YoBackStack.BackStackItem item) {
        // Uri items skip location selection. The title is the Uri's last path segment, which may
        // be null.
        if (item instanceof UriBackStackItem) {
            Uri uri = ((UriBackStackItem) item).uri;
            this.titleView.setText(uri.getLastPathSegment());
            this.controller.openUri(uri);
            return;
        }
        // Any item that is not a location item, null included, means the home location.
        String locationId = item instanceof YoBackStack.LocationBackStackItem ? ((YoBackStack.LocationBackStackItem) item).locationId : "#home";
        LocationInfo info = LocationInfoCollection.get(locationId);
        // Once downloaded, the info lets show() be called again for the same item.
        if (info == null) {
            loadLocationInfo(item, locationId);
            return;
        }
        SelectedLocation selected = this.appContext.getLocationModel().getSelectedLocation();
        // The location is selected before getResolvedId is read, because the resolved id comes
        // from the current selection.
        selected.select(locationId);
        this.titleView.setText(info.getName());
        LandscapeManager landscapeManager = HostApp.getInstance().getLandscapeManager();
        String resolvedId = selected.getResolvedId();
        // The landscape is the one chosen for the resolved location, or the default. "#random"
        // becomes a per-location random built-in.
        this.controller.loadLandscape(landscapeManager.resolveLandscapeId(resolvedId, landscapeManager.getLandscapeId(resolvedId)));
    }

    /** Gets the location's info, then shows the item if still on top; without it the error shows. */
    private void loadLocationInfo(YoBackStack.BackStackItem item, String locationId) {
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(locationId);
        task.onFinishSignal.add((TaskRunnable event) -> {
            // A null controller means the view was destroyed while the download ran.
            if (this.controller == null) {
                return;
            }
            // The spinner is hidden before the top check, so it also clears when the user has
            // moved on.
            setLoading(false);
            // This is an identity check: an equal item pushed again later does not count as this
            // item.
            if (this.backStack.peekItem() != item) {
                return;
            }
            if (task.isSuccess()) {
                show(item);
            } else {
                showError(Localization.translate("Location not found") + ": " + locationId);
                // Pops the failed item unless it is the one already shown.
                restoreShown();
            }
        });
        // The spinner is turned on before start(), so a task that finishes synchronously still
        // ends with it hidden.
        setLoading(true);
        task.start();
    }

    /** Called when a landscape was loaded and put on the stage. */
    void onLandscapeShown() {
        // Stores the identity of the stack top, which may be null for the home location, so
        // restoreShown can compare against it.
        this.shownItem = this.backStack.peekItem();
    }

    /** After a failed load, or a photo opened, the title, location and back stack return to what is shown. */
    void restoreShown() {
        // At most one item is popped, and the pop reaches show() through the change signal.
        if (this.backStack.peekItem() != this.shownItem) {
            this.backStack.popItem();
        }
    }

    @Override
    public boolean canGoBack() {
        // The home location is never on the stack, because showMainScreen clears it, so an empty
        // stack means there is nowhere to go back to.
        return !this.backStack.isEmpty();
    }

    /** Goes one step back through the back stack; false when there is nothing to go back to. */
    public boolean onBackPressed() {
        // popItem runs only on a non-empty stack, and its result is returned as is.
        return canGoBack() && this.backStack.popItem();
    }

    @Override
    public void refresh() {
        // Before the host is ready this does nothing. Afterwards it re-shows the top, which for
        // location items selects the location again and reloads the landscape.
        if (this.appContext != null) {
            show(this.backStack.peekItem());
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading state is kept only as this view's visibility, and isLoading reads it back.
        this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isLoading() {
        return this.loadingView.getVisibility() == View.VISIBLE;
    }

    public void showError(String message) {
        // At most one error dialog is open: a newer message replaces the older one.
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        this.errorDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(Localization.translate("Error"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        this.errorDialog.show();
    }

    public void showInfo(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
    }

    /** Clears the back stack and shows the home location. */
    public void showMainScreen() {
        this.backStack.clear();
        show(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Photo picking is a debug feature.
        menu.findItem(R.id.menu_pick_photo).setVisible(Config.isDebug);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matched ids return true. Any other id goes to the superclass, which decides the result.
        int id = item.getItemId();
        if (id == R.id.menu_detailed_report) {
            this.reportMailer.sendDetailedReport();
        } else if (id == R.id.menu_support_mail) {
            this.reportMailer.sendSupportEmail();
        } else if (id == R.id.menu_pick_photo) {
            this.photoController.pickPhotoIfDebug();
        } else if (id == R.id.menu_guide) {
            this.photoController.openGuide();
        } else if (id == R.id.menu_landscape_link) {
            this.photoController.openLandscapeLink();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.activityResultHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public MainActivity getMainActivity() {
        // Returns null when the fragment is not attached, and throws ClassCastException if the
        // host activity is not a MainActivity.
        return (MainActivity) getActivity();
    }

    public MainController getController() {
        return this.controller;
    }

    public PhotoController getPhotoController() {
        return this.photoController;
    }

    public ActivityResultHelper getActivityResultHelper() {
        return this.activityResultHelper;
    }

    public GuideController getGuideController() {
        return this.guideController;
    }

    public UrlOpener getUrlOpener() {
        return this.urlOpener;
    }

    public AppContext getAppContext() {
        return this.appContext;
    }
}
