package yo.host;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.Logger;

import rs.lib.mp.ApplicationContextAccess;
import rs.lib.mp.Config;
import rs.lib.mp.MainThread;
import rs.lib.mp.MpRunnable;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

import yo.host.store.Billing;
import yo.host.store.License;
import yo.host.store.LicenseManager;
import yo.host.store.settings.GeneralSettings;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * The app host (also called Host): the application object. It hands the application context to
 * the runtime at start and loads the app's model on first need, on the main thread: the options,
 * the locations (a first start takes the home location from assets/host/default_home.json), the
 * client id, the licence and the landscape choices; Config.isDebug follows the application's
 * debuggable flag. readySignal is dispatched once that is done.
 */
public class HostApp extends Application {
    private static HostApp instance;

    public final EventDispatcher<Event> readySignal = new EventDispatcher<>();
    public final EventTracker eventTracker = new EventTracker();
    private HostModel model;
    private LandscapeManager landscapeManager;
    private LicenseManager licenseManager;

    public static HostApp getInstance() {
        // Calls made before Application.onCreate fail here instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("The host app has not started");
        }
        return instance;
    }

    /** Short name of getInstance(). */
    public static HostApp geti() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the context goes to the runtime, so anything it triggers can
        // call getInstance.
        instance = this;
        ApplicationContextAccess.setContext(this);
    }

    public boolean isReady() {
        return this.model != null;
    }

    /**
     * Runs the runnable on the main thread once the host is loaded; on the main thread with the
     * host loaded it runs at once.
     */
    public void requestLoad(MpRunnable runnable) {
        if (!MainThread.isMainThread()) {
            // Loading is not guarded against threads, so it and the runnable always run on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> requestLoad(runnable));
            return;
        }
        load();
        runnable.run();
    }

    public HostModel getModel() {
        load();
        return this.model;
    }

    public LandscapeManager getLandscapeManager() {
        load();
        return this.landscapeManager;
    }

    public LicenseManager getLicenseManager() {
        load();
        return this.licenseManager;
    }

    private void load() {
        // model is assigned last. If a step throws, the next call loads again from the start.
        if (this.model != null) {
            return;
        }
        // The flag is set on first load, not in onCreate; until then Config.isDebug keeps its
        // earlier value.
        Config.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Options options = Options.getRead();
        Location location = new Location();
        location.readJson(options.getSection("location"));
        // The default home is written back to the options, so only a first start reads the asset.
        if (location.getHomeId() == null) {
            LocationInfo home = LocationInfo.fromJson(readAssetJson("host/default_home.json"));
            LocationInfoCollection.put(home);
            location.setHomeId(home.getId());
            location.writeJson(options.getSection("location"));
            options.write();
        }
        if (location.isGeoLocationEnabled()) {
            location.geoManager.update(this);
        }
        // The client id is made once and then read from the settings on every later load.
        if (GeneralSettings.getString("client_id") == null) {
            GeneralSettings.setString("client_id", UUID.randomUUID().toString());
        }
        License license = new License();
        this.licenseManager = new LicenseManager(new Billing(), license);
        this.landscapeManager = new LandscapeManager();
        this.model = new HostModel(location, license);
        Logger.log("HostApp", "loaded, home=" + location.getHomeId());
        // The model is set before this dispatch, so listeners can use the getters without loading
        // again.
        this.readySignal.dispatch(new Event("ready"));
    }

    private JSONObject readAssetJson(String path) {
        try (InputStream in = getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed asset stops the load; the app has no home location without
            // it.
            throw new IllegalStateException("Can not read assets/" + path, e);
        }
    }
}
