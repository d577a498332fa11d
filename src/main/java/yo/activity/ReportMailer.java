/*
 * Builds diagnostic text about the app, device, location, weather providers and landscape, and
 * sends it through an email chooser. buildReport composes a one-line subject that both send
 * methods use. sendDetailedReport adds a body with display info, the log buffer, the geo manager
 * dump, the location cache and the options JSON. sendSupportEmail sends a short localized prompt
 * instead. Both methods show a toast when no activity can handle the mail intent.
 */
package yo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import app.model.core.common.landscape.LandscapeIds;
import app.model.core.common.server.ServerConfig;

import core.lib.DisplayInfo;
import rs.lib.mp.Logger;
import core.lib.android.storage.StorageUtil;
import core.lib.json.JsonUtil;
import core.lib.util.Util;

import rs.lib.mp.Dpi;
import rs.lib.mp.LogBuffer;
import rs.lib.mp.locale.Localization;
import rs.lib.mp.lock.LockState;
import rs.lib.mp.Platform;
import rs.lib.mp.time.Clock;
import rs.lib.mp.time.Clocks;
import rs.lib.mp.time.TimeUtil;

import yo.app.AppContext;
import yo.host.HostApp;
import yo.host.LandscapeManager;
import yo.host.store.BuildInfo;
import yo.host.store.License;
import yo.host.store.Licensing;
import yo.host.store.settings.GeneralSettings;
import yo.host.store.settings.TrackingSettings;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.SelectedLocation;
import yo.lib.mp.model.location.geo.GeoPoint;

public class ReportMailer {
    private final MainFragment fragment;

    public ReportMailer(MainFragment fragment) {
        this.fragment = fragment;
    }

    // The subject always starts with the localized "YoWindow Report", whatever title is passed.
    private String buildReport(String title) {
        String versionName;
        // If the package lookup fails, the version shows as a question mark and the report is
        // still built.
        try {
            versionName = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            versionName = "?";
        }
        SelectedLocation selectedLocation = getAppContext().getLocationModel().getSelectedLocation();
        String resolvedId = selectedLocation.getResolvedId();
        String locationId = selectedLocation.getId();
        LocationInfo locationInfo = LocationInfoCollection.get(locationId);
        String locationName = locationInfo.getName();
        License license = HostApp.getInstance().getModel().getLicense();
        HostApp.getInstance().getModel();
        // Flags read f for free or u otherwise, with s appended for an active subscription; for
        // example, a paid user with an active subscription gets us.
        String licenseFlags = Licensing.isFree() ? "f" : "u";
        if (license.isSubscription() && license.isActive()) {
            licenseFlags = licenseFlags + "s";
        }
        // The report starts with the version and flags, then manufacturer and model joined by a
        // comma, then A followed by the OS release, then the location id and name, all separated
        // by spaces.
        String report = Localization.get("YoWindow Report") + " " + versionName + licenseFlags
                + " " + Build.MANUFACTURER + "," + Build.MODEL
                + " A" + Build.VERSION.RELEASE
                + " " + locationId
                + " " + locationName
                + (locationInfo.isAuto() ? " auto" : "")
                + (BuildInfo.store == Licensing.Store.HUAWEI ? " hms" : "")
                + (LockState.isLocked() ? " ilocked" : "");
        String providerText = null;
        Location location = HostApp.getInstance().getModel().getLocation();
        String currentProvider = location.getProviderId(resolvedId, "current");
        String forecastProvider = location.getProviderId(resolvedId, "forecast");
        // When both provider ids match one of the two fixed combinations, a single token replaces
        // the separate current and forecast entries.
        if ("foreca".equals(forecastProvider)) {
            if ("foreca".equals(currentProvider)) {
                providerText = " foreca";
            } else if ("foreca-nowcasting".equals(currentProvider)) {
                providerText = " foreca-nowcasting";
            }
        }
        // Otherwise current= is added with its provider, or a single space when there is none.
        // forecast= is added when a forecast provider is set; it is appended first, so it comes
        // before the current entry.
        if (providerText == null) {
            if (currentProvider != null) {
                providerText = "  current=" + currentProvider;
            } else {
                providerText = " ";
            }
            if (forecastProvider != null) {
                report += " forecast=" + forecastProvider;
            }
        }
        if (providerText != null) {
            report += providerText;
        }
        // The station id is added only when the location has a station.
        if (locationInfo.getStation() != null) {
            report += " station=" + locationInfo.getStation().getId();
        }
        String withServer = report + " " + ServerConfig.getInfo();
        // SD is added when StorageUtil reports the app on external storage.
        if (StorageUtil.isOnSdCard(getHostActivity())) {
            withServer += " SD";
        }
        // !t appears when tracking is either disallowed or unconfirmed; it is left out only when
        // tracking is both allowed and confirmed.
        if (!TrackingSettings.isAllowed() || !TrackingSettings.isConfirmed()) {
            withServer += " !t";
        }
        String result = withServer + " n=" + GeneralSettings.getCount();
        LandscapeManager landscapeManager = HostApp.getInstance().getLandscapeManager();
        String selectedLandscapeId = landscapeManager.getLandscapeId(resolvedId);
        // The selected id may be a placeholder such as #random, so it is resolved to the landscape
        // actually in use before the short id or the manifest is looked up.
        String landscapeId = landscapeManager.resolveLandscapeId(resolvedId, selectedLandscapeId);
        // Nothing is added when the selected landscape is the default village id.
        if (!Util.equal(selectedLandscapeId, "com.yowindow.village")) {
            if ("#random".equals(selectedLandscapeId)) {
                result += " #random/" + LandscapeIds.getShortId(landscapeId);
            } else if (LandscapeIds.isBuiltIn(landscapeId)) {
                result += " #" + LandscapeIds.getShortId(landscapeId);
            } else {
                LandscapeInfo landscapeInfo = LandscapeInfoCollection.get(landscapeId);
                result += " " + ((landscapeInfo == null || landscapeInfo.getManifest() == null) ? "picture landscape" : landscapeInfo.getManifest().getName());
            }
        }
        if (location.isGeoLocationEnabled()) {
            GeoPoint geoPoint = location.getGeoPoint();
            // Locale.US forces a dot as the decimal separator; for example, latitude 52.52 and
            // longitude 13.405 give 52.5200,13.4050.
            result += " " + String.format(Locale.US, "%.4f", geoPoint.getLatitude())
                    + "," + String.format(Locale.US, "%.4f", geoPoint.getLongitude());
        }
        return result;
    }

    private Activity getHostActivity() {
        return this.fragment.getActivity();
    }

    private AppContext getAppContext() {
        return this.fragment.getAppContext();
    }

    public void sendDetailedReport() {
        String withLog;
        Location location = HostApp.getInstance().getModel().getLocation();
        LocationInfo locationInfo = LocationInfoCollection.get(getAppContext().getLocationModel().getSelectedLocation().getId());
        // The subject is the same one-line summary that the support mail uses.
        String subject = buildReport("Android detailed report");
        Calendar.getInstance(Locale.getDefault()).get(Calendar.DST_OFFSET);
        Clock clock = Clocks.getDefault();
        long now = TimeUtil.now();
        TimeUtil.toLocal(now, locationInfo.getTimeZone());
        clock.update(now);
        long minute = ((int) Math.floor(now / 60000)) % 60;
        String minuteText = "" + minute;
        int sdkInt = Build.VERSION.SDK_INT;
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the screen size bits of screenLayout.
        int screenLayoutSize = getHostActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        StringBuilder info = new StringBuilder();
        info.append("\nstore=");
        info.append(BuildInfo.store);
        info.append("\nsdk_int=");
        info.append(sdkInt);
        info.append("\nserverUrl=");
        info.append(ServerConfig.serverUrl);
        info.append("\n");
        info.append("\ndensity=");
        info.append(Platform.getDensity());
        info.append(", screenLayoutSize=");
        info.append(screenLayoutSize);
        info.append(", dpi=");
        info.append(Platform.getDpi());
        info.append(", dpiId=");
        // DisplayInfo.dpiId is used as an index into the Dpi ids array to print the matching
        // entry.
        info.append(Dpi.Companion.getIds()[DisplayInfo.dpiId]);
        info.append(", screen: ");
        info.append(DisplayInfo.getScreenWidth());
        info.append("x");
        info.append(DisplayInfo.getScreenHeight());
        info.append(", clientId: ");
        info.append(GeneralSettings.getString("client_id"));
        info.append("\n");
        info.append("\n");
        info.append("\n");
        String infoText = info.toString();
        // The log section is included only while LogBuffer is enabled.
        if (LogBuffer.enabled) {
            String log = LogBuffer.text;
            // Keep only the last 100000 characters of the log
            if (log.length() > 100000) {
                // For example, a 150000-character log gives max 50000, so characters 50000 to
                // 149999 are kept after a [cut] marker.
                int max = Math.max(0, log.length() - 100000);
                log = "[cut]" + log.substring(max, 100000 + max);
            }
            withLog = infoText + "\nlog...\n" + log;
        } else {
            withLog = infoText;
        }
        // Body sections follow in a fixed order: the info block, the log, the geo manager dump,
        // the cached locations, then the options JSON formatted by JsonUtil.
        String withManager = withLog + "LocationManager...\n" + location.geoManager.dump();
        String withLocations = withManager + "Locations...\n" + LocationInfoCollection.cache.toString();
        String body = withLocations + JsonUtil.format(Options.getRead().getJson());
        // ACTION_SENDTO with a mailto: Uri targets email apps; the recipient, subject and body go
        // in the standard extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // If no app can take the chooser intent, startActivity throws
            // ActivityNotFoundException and a toast is shown instead.
            Intent chooser = Intent.createChooser(intent, "Send mail...");
            this.fragment.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getHostActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendSupportEmail() {
        // The support mail reuses the report line as its subject, so it carries the same
        // diagnostics as the detailed report.
        String subject = buildReport("YoWindow Report");
        String text = Localization.get("YoWindow Weather") + "\n"
                + Localization.get("What exactly went wrong?") + " "
                + Localization.get("We need a maximum of details.") + "\n";
        String language = Localization.getLanguage(Localization.getLocale());
        // For UI languages other than English and Russian, an English line is added naming the
        // languages support uses.
        if (!Util.equal(language, "en") && !Util.equal(language, "ru")) {
            text += "We speak English and Russian." + "\n";
        }
        String body = text + "\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            Intent chooser = Intent.createChooser(intent, Localization.get("Send mail") + "...");
            this.fragment.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getHostActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
