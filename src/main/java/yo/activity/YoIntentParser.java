/*
 * Reads launch parameters from an Intent into public fields: a location id, a date and time, a
 * file or content Uri to open, and whether the launch counts as a plain home launch. The location
 * id comes from an extra, a JSON payload or a weather URL. Notification categories are logged and
 * may map the home location to #home. parseIntent sets locationId, date, time and isHomeLaunch on
 * every call, but sets uri only when it accepts a Uri.
 */
package yo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

import core.lib.Env;
import rs.lib.mp.Logger;
import core.lib.json.JsonUtil;
import core.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.Analytics;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.url.UrlUtil;

import yo.host.HostApp;
import yo.host.ui.landscape.open.UriInspector;

public class YoIntentParser {
    /**
     * Matching is case-insensitive. Only http URLs with a /weather path are matched.
     */
    private static final Pattern WEATHER_URL_PATTERN = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Application context from Env, used when inspecting content Uris.
     */
    private Context context = Env.get().getContext();
    public long date;
    public boolean isHomeLaunch;
    public String locationId;
    public long time;
    public Uri uri;

    public void parseIntent(Intent intent) throws YoActivityInputException {
        String action = intent.getAction();
        String dataString = intent.getDataString();
        this.locationId = intent.getStringExtra("locationId");
        // Ids and Uris are looked for only in VIEW intents whose data is present and is not the
        // literal error.
        if (Intent.ACTION_VIEW.equals(action) && dataString != null && !Util.equal(dataString, "error")) {
            JSONObject jsonObject = null;
            String httpPrefix = "http://";
            // An explicit locationId extra takes priority, and the data is then not searched for
            // an id.
            if (this.locationId == null) {
                try {
                    // A JSON payload supplies the id from geoname_id; keeping the object stops the
                    // data from being treated as a Uri below.
                    JSONObject parsed = new JSONObject(dataString);
                    this.locationId = JsonUtil.getString(parsed, "geoname_id");
                    jsonObject = parsed;
                } catch (JSONException e) {
                    // not a JSON payload
                }
                if (this.locationId == null && dataString.indexOf(httpPrefix) != -1) {
                    Uri parsedUri = Uri.parse(dataString);
                    if (WEATHER_URL_PATTERN.matcher(dataString).matches()) {
                        this.locationId = parsedUri.getQueryParameter("location_id");
                    }
                }
            }
            if (jsonObject == null) {
                // Web URLs, detected by prefix or by UrlUtil, are never kept as a Uri to open.
                if (dataString.indexOf(httpPrefix) == 0 || dataString.indexOf("https://") == 0) {
                    dataString = null;
                } else if (UrlUtil.isUrl(dataString)) {
                    dataString = null;
                }
                if (dataString != null) {
                    Logger.logf("YoActivityInput", "parse: view %s", dataString);
                    Uri data = intent.getData();
                    // Schemes are matched with startsWith, and only file and content schemes can
                    // set the Uri.
                    String scheme = data.getScheme();
                    if (scheme != null && scheme.startsWith("file")) {
                        this.uri = data;
                    }
                    if (scheme != null && scheme.startsWith("content")) {
                        // Content Uris are kept only when UriInspector reports a landscape or a
                        // photo; a null inspection result fails the whole parse with
                        // YoActivityInputException.
                        UriInspector.Result result = UriInspector.Companion.inspect(this.context, data);
                        if (result == null) {
                            this.uri = null;
                            throw new YoActivityInputException("Can not open uri");
                        } else if (result.isLandscape || result.isPhoto) {
                            this.uri = data;
                        }
                    }
                }
            }
        }
        // Each notification category logs its own analytics event; if the location id is the home
        // location, it is replaced by #home.
        if (intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")) {
            if (intent.hasCategory("rain_notification")) {
                Analytics.logEvent("morning_rain_notification_app_opened", null);
            }
            if (intent.hasCategory("temperature_leap_notification")) {
                Analytics.logEvent("temperature_leap_notification_app_opened", null);
            }
            if (this.locationId != null) {
                String homeId = HostApp.getInstance().getModel().getLocation().getHomeId();
                if (this.locationId.equals(homeId)) {
                    this.locationId = "#home";
                }
            }
        }
        String dateExtra = intent.getStringExtra("date");
        // The date and time extras go through the TimeUtil parsers, and isHomeLaunch below
        // requires both parsed values to be undefined.
        this.date = TimeUtil.parseDate(dateExtra);
        String timeExtra = intent.getStringExtra("time");
        this.time = TimeUtil.parseTime(timeExtra);
        // A home launch is a MAIN or action-less intent with no location other than #home, no
        // date, time or Uri, and no origin extra; any one of these makes it false.
        this.isHomeLaunch = (action == null || Intent.ACTION_MAIN.equals(action)) && (this.locationId == null || "#home".equals(this.locationId)) && TimeUtil.isUndefined(this.time) && TimeUtil.isUndefined(this.date) && this.uri == null && intent.getStringExtra("origin") == null;
    }
}
