package yo.host.ui.weather.model;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.model.core.common.server.ServerConfig;
import app.weather.text.WeatherPreferences;
import app.weather.text.WeatherText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.MutableLiveValue;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.locale.Localization;

import yo.app.R;
import yo.host.HostApp;
import yo.host.ui.landscape.common.model.DialogData;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;

/**
 * The forecast provider list, either for the app as a whole (no extras) or for the one location
 * named by the extras. A row click only moves the selection; it is stored when the screen is left.
 * Leaving the app-wide list for a provider other than Foreca while Foreca is in use asks first,
 * since some parameters come from Foreca only: Yes stores and closes, No closes without storing.
 * Each row's provider info is the provider's current weather for the screen's location (the
 * selected one for the app-wide list), downloaded from the server as
 * {"temperature": °C, "condition": ConditionField code}.
 */
public final class ForecastWeatherViewModel extends ViewModel {
    /**
     * Must name a location known to LocationInfoCollection. An unknown id makes onViewCreated
     * throw.
     */
    public static final String EXTRA_LOCATION_ID = "locationId";
    private static final String KIND = WeatherPreferences.KIND_FORECAST;
    /**
     * Full URL: server + path + location id + "/" + provider id.
     */
    public static final String WEATHER_PATH = "/api/weather/current/";

    public final MutableLiveValue<String> title = new MutableLiveValue<String>("");
    public Function1<? super DialogData, Unit> showDialogCallback;
    public Function0<Unit> finishCallback;
    /**
     * Tells the index of a row whose provider info has come.
     */
    public final EventDispatcher<Integer> onItemChanged = new EventDispatcher<>();
    /**
     * One row per provider id, in the order WeatherPreferences gives them. This same list is
     * handed to the adapter.
     */
    private final List<ProviderListItem> items = new ArrayList<>();
    /**
     * Kept so onCleared can cancel the downloads still running.
     */
    private final List<JsonDownloadTask> loadTasks = new ArrayList<>();
    /**
     * The location being edited; null for the app-wide provider.
     */
    private LocationInfo locationInfo;
    /**
     * The provider in effect when the screen opened.
     */
    private String storedId;
    /**
     * The provider waiting for the user's answer; null when no question is open.
     */
    private String pendingId;
    private boolean initialized;

    /**
     * Reads the providers once per view model; a screen created again (e.g. after rotation) keeps
     * the selection and only hears the title again.
     */
    public void onViewCreated(Bundle extras) {
        if (this.initialized) {
            // Nothing else is read again, so downloads are not started a second time.
            this.title.setValue(this.title.getValue());
            return;
        }
        this.initialized = true;
        if (extras != null) {
            String locationId = extras.getString(EXTRA_LOCATION_ID);
            LocationInfo info = LocationInfoCollection.get(locationId);
            if (info == null) {
                throw new IllegalArgumentException("Unknown location: " + locationId);
            }
            this.locationInfo = info;
            String own = info.getProviderId(KIND);
            // A location with no provider of its own shows the effective app-wide one as selected.
            // Leaving without a change stores nothing, so the location keeps following the
            // app-wide provider.
            this.storedId = own != null ? own : WeatherPreferences.getEffectiveProviderId(KIND);
            this.title.setValue(info.getName());
        } else {
            this.storedId = WeatherPreferences.getEffectiveProviderId(KIND);
            this.title.setValue(Localization.translate("Weather forecast"));
        }
        for (String providerId : WeatherPreferences.getProviderIds(KIND)) {
            ProviderListItem item = new ProviderListItem(providerId, WeatherPreferences.getProviderName(providerId));
            // If storedId matches no provider, no row is selected, and back then stores nothing.
            item.setSelected(providerId.equals(this.storedId));
            this.items.add(item);
        }
        Location location = HostApp.getInstance().getModel().getLocation();
        // The app-wide list shows weather for the selected location, with its id resolved.
        String locationId = this.locationInfo != null ? this.locationInfo.getId() : location.resolveId(location.getId());
        for (ProviderListItem item : this.items) {
            JsonDownloadTask task = new JsonDownloadTask(ServerConfig.serverUrl + WEATHER_PATH + locationId + "/" + item.getProviderId());
            // The callback runs for cancelled tasks too. onInfoLoaded drops those.
            task.onFinishCallback = event -> onInfoLoaded(item, task);
            this.loadTasks.add(task);
            task.start();
        }
    }

    /**
     * Weather that can't be had gives an info with no temperature: the row shows only the icon.
     */
    private void onInfoLoaded(ProviderListItem item, JsonDownloadTask task) {
        // A cancelled task means the model was cleared, so neither the row nor the listeners are
        // touched.
        if (task.isCancelled()) {
            return;
        }
        float temperature = JsonUtils.getFloat(task.getJson(), "temperature");
        // A NaN temperature gives null text, so the row shows only the icon.
        String text = Float.isNaN(temperature) ? null : WeatherText.formatTemperature(temperature, false, false);
        item.setInfo(new ProviderInfo(text, getIconId(JsonUtils.getString(task.getJson(), "condition"))));
        // Rows are never removed or reordered, so this index stays valid for the screen.
        this.onItemChanged.dispatch(this.items.indexOf(item));
    }

    private static int getIconId(String condition) {
        // A null condition gets the unknown icon, like any code not listed.
        switch (condition == null ? "" : condition) {
            case "clear": return R.drawable.weather_clear;
            case "fair": return R.drawable.weather_fair;
            case "partly_cloudy": return R.drawable.weather_partly_cloudy;
            case "mostly_cloudy": return R.drawable.weather_mostly_cloudy;
            case "overcast": return R.drawable.weather_overcast;
            case "fog": return R.drawable.weather_fog;
            case "mist": return R.drawable.weather_mist;
            case "drizzle": return R.drawable.weather_drizzle;
            case "rain": return R.drawable.weather_rain;
            case "showers": return R.drawable.weather_showers;
            case "sleet": return R.drawable.weather_sleet;
            case "snow": return R.drawable.weather_snow;
            case "hail": return R.drawable.weather_hail;
            case "thunderstorm": return R.drawable.weather_thunderstorm;
            default: return R.drawable.weather_unknown;
        }
    }

    /**
     * The rows, live: selection changes show up in this same list.
     */
    public List<ProviderListItem> getItems() {
        return this.items;
    }

    public void selectProvider(int index) {
        ProviderListItem chosen = this.items.get(index);
        for (ProviderListItem item : this.items) {
            // Exactly one row is selected afterwards. An index out of range throws before any row
            // is changed.
            item.setSelected(item == chosen);
        }
    }

    private String getSelectedId() {
        for (ProviderListItem item : this.items) {
            if (item.isSelected()) {
                return item.getProviderId();
            }
        }
        // Null when no row is selected.
        return null;
    }

    private static boolean isForeca(String providerId) {
        // Both Foreca ids count as Foreca.
        return "foreca".equals(providerId) || "foreca-nowcasting".equals(providerId);
    }

    /**
     * True when the back press is taken here (a question is shown); false lets the screen close,
     * after a changed selection was stored.
     */
    public boolean handleBackPressed() {
        String selectedId = getSelectedId();
        // Nothing selected, or nothing changed: the screen closes and nothing is stored.
        if (selectedId == null || selectedId.equals(this.storedId)) {
            return false;
        }
        // The question is asked only for the app-wide list, and only when a screen has set the
        // callback. Without one, the choice is stored directly.
        if (this.locationInfo == null && this.showDialogCallback != null && isForeca(this.storedId) && !isForeca(selectedId)) {
            // Kept until the answer. The selection may not be read again by then.
            this.pendingId = selectedId;
            this.showDialogCallback.invoke(buildForecaOnlyQuestion(selectedId));
            return true;
        }
        // Stored before returning false, so the choice is saved before the screen closes.
        store(selectedId);
        return false;
    }

    private DialogData buildForecaOnlyQuestion(String providerId) {
        String foreca = WeatherPreferences.getProviderName("foreca");
        String parameters = Localization.translate("Water temperature") + ", " + Localization.translate("UV index");
        DialogData dialogData = new DialogData();
        dialogData.message = Localization.format("Parameter \"{0}\" is provided by \"{1}\" weather service only.", parameters, foreca)
                + "\n\n" + Localization.format("Receive weather from \"{0}\"?", WeatherPreferences.getProviderName(providerId));
        return dialogData;
    }

    private void store(String providerId) {
        // Updated here so a repeated back press sees no change and stores nothing again.
        this.storedId = providerId;
        if (this.locationInfo != null) {
            this.locationInfo.setProviderId(KIND, providerId);
        } else {
            WeatherPreferences.setProviderId(KIND, providerId);
        }
    }

    private void requestFinish() {
        Function0<Unit> callback = this.finishCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Yes to the open question: the provider is stored and the screen asked to close.
     */
    public void confirmDialog() {
        String providerId = this.pendingId;
        // Ignored when no question is open, for example a second answer to the same dialog.
        if (providerId == null) {
            return;
        }
        this.pendingId = null;
        store(providerId);
        requestFinish();
    }

    /**
     * No to the open question: the screen is asked to close and nothing is stored.
     */
    public void cancelDialog() {
        if (this.pendingId == null) {
            return;
        }
        // Cleared before finishing, so a later answer is ignored. The selection stays unstored.
        this.pendingId = null;
        requestFinish();
    }

    @Override
    protected void onCleared() {
        for (JsonDownloadTask task : this.loadTasks) {
            // Cancelled tasks still call back. onInfoLoaded returns early for them.
            task.cancel();
        }
        this.onItemChanged.removeAll();
        this.title.removeAllListeners();
        // Dropped so the cleared model keeps no references to the screen.
        this.showDialogCallback = null;
        this.finishCallback = null;
        super.onCleared();
    }
}
