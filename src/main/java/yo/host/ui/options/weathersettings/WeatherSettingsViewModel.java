/*
 * Backs the weather settings screen: it turns stored weather preferences and a WeatherSettings
 * copy into observable setting rows, and turns row clicks into request codes. The view calls
 * onViewCreated first, which initialises the settings and builds all seven rows. Later, onResume
 * and handleActivityResult rebuild every row except Fix Weather, while onSettingsChanged and
 * refreshItems rebuild only the water, UV and rain rows. Clicks go out through
 * propertyClickEvents, and the view must assign the two dialog callbacks before any warning or
 * location prompt can appear. onCleared drops all listeners and callbacks.
 */
package yo.host.ui.options.weathersettings;

import androidx.lifecycle.ViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.weather.text.WeatherPreferences;
import rs.lib.mp.Logger;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.MutableLiveValue;
import rs.lib.mp.locale.Localization;

import yo.host.HostApp;
import yo.host.ui.landscape.common.model.DialogData;
import yo.host.ui.landscape.common.model.PropertyClickEvent;
import yo.host.ui.landscape.common.model.SettingItem;
import yo.host.ui.weather.model.WeatherSettings;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.Location;

public final class WeatherSettingsViewModel extends ViewModel {
    public static final Companion Companion = new Companion();
    /**
     * Each row starts as an invisible placeholder, and the update methods below replace it with a
     * visible item.
     */
    public final MutableLiveValue<ValueSettingItem> currentSourceItem = new MutableLiveValue<ValueSettingItem>(new ValueSettingItem(false));
    public final MutableLiveValue<ValueSettingItem> fallbackSourceItem = new MutableLiveValue<ValueSettingItem>(new ValueSettingItem(false));
    public final MutableLiveValue<SettingItem> fixWeatherItem = new MutableLiveValue<SettingItem>(new SettingItem(false));
    public final MutableLiveValue<SettingItem> waterTemperatureItem = new MutableLiveValue<SettingItem>(new SettingItem(false));
    public final MutableLiveValue<SettingItem> uvIndexItem = new MutableLiveValue<SettingItem>(new SettingItem(false));
    public final MutableLiveValue<SettingItem> rainChanceItem = new MutableLiveValue<SettingItem>(new SettingItem(false));
    public final MutableLiveValue<ValueSettingItem> locationItem = new MutableLiveValue<ValueSettingItem>(new ValueSettingItem(false));
    public final EventDispatcher<PropertyClickEvent> propertyClickEvents = new EventDispatcher<PropertyClickEvent>();
    /**
     * Screen-level copy of the chosen providers and location, filled by init and refreshed by
     * reload; the Foreca checks below let a null provider pass.
     */
    private final WeatherSettings settings = new WeatherSettings();
    /**
     * Set by the view; while either callback is null, the matching prompt is skipped without
     * notice.
     */
    public Function1<? super DialogData, Unit> onParameterDialog;
    public Function1<? super DialogData, Unit> onLocationDialog;

    /**
     * Optionally clears both chosen providers, then writes the two Foreca ids into the stored
     * preferences for current and forecast weather, and rebuilds every row except Fix Weather. The
     * preferences are written before any row is rebuilt, so canUseForecastSources already sees the
     * new ids.
     */
    private final void updateSettings(boolean resetProviders) {
        if (resetProviders) {
            this.settings.resetProvider("current");
            this.settings.resetProvider("forecast");
        }
        WeatherPreferences.setProviderId("current", "foreca-nowcasting");
        WeatherPreferences.setProviderId("forecast", "foreca");
        updateWaterUvRainItems();
        updateCurrentItem();
        updateForecastItem();
        updateLocationItem();
    }

    /**
     * Rain chance accepts both Foreca ids and also yrno, while isForecaProvider accepts only the
     * two Foreca ids.
     */
    private final boolean isSupportedProvider(String providerId) {
        return "foreca".equals(providerId) || "foreca-nowcasting".equals(providerId) || "yrno".equals(providerId);
    }

    private final void updateCurrentItem() {
        String title = Localization.translate("Current weather");
        // This row carries only a title; its value stays empty.
        this.currentSourceItem.setValue(new ValueSettingItem(true, 0, title));
    }

    private final void updateForecastItem() {
        // The row shows "Default" when the stored id is null, and also when the name looked up for
        // that id is null.
        String providerId = WeatherPreferences.getProviderId("forecast");
        String providerName = Localization.translate("Default");
        if (providerId != null) {
            String name = WeatherPreferences.getProviderName(providerId);
            if (name == null) {
                name = Localization.translate("Default");
            }
            providerName = name;
        }
        // Id 1 is the row id that onPropertyClick maps to request code 2.
        ValueSettingItem forecastItem = new ValueSettingItem(true, 1, Localization.translate("Weather forecast"));
        forecastItem.value = providerName;
        this.fallbackSourceItem.setValue(forecastItem);
    }

    private final void updateLocationItem() {
        LocationInfo locationInfo = this.settings.getLocationInfo();
        // Without location info the row title is null; id 5 maps to request code 3 in
        // onPropertyClick.
        this.locationItem.setValue(new ValueSettingItem(true, 5, locationInfo == null ? null : locationInfo.getName()));
    }

    /**
     * Called only from onViewCreated, so the lock reflects the model's location at the time the
     * view was created.
     */
    private final void updateFixWeatherItem() {
        Location location = HostApp.getInstance().getModel().getLocation();
        SettingItem settingItem = new SettingItem(true);
        settingItem.title = Localization.translate("Fix Weather");
        // The row is locked while the model's location id equals "#home".
        settingItem.locked = "#home".equals(location.getId());
        this.fixWeatherItem.setValue(settingItem);
    }

    private final void updateWaterUvRainItems() {
        boolean canUseForecastSources = canUseForecastSources();
        SettingItem waterItem = new SettingItem(true, 2, Localization.translate("Water temperature"));
        // Water and UV unlock only when canUseForecastSources holds, while the rain row follows
        // the looser isRainChanceAvailable.
        waterItem.locked = !canUseForecastSources;
        this.waterTemperatureItem.setValue(waterItem);
        SettingItem uvItem = new SettingItem(true, 3, Localization.translate("UV index"));
        uvItem.locked = !canUseForecastSources;
        this.uvIndexItem.setValue(uvItem);
        SettingItem rainItem = new SettingItem(true, 4, Localization.translate("Rain chance"));
        rainItem.locked = !isRainChanceAvailable();
        this.rainChanceItem.setValue(rainItem);
    }

    /**
     * Returns whether the request code belongs to this screen. Codes 1 and 2, from the current and
     * forecast rows, reload the settings before the rows are rebuilt. Code 3, from the location
     * row, rebuilds the rows without reloading. Any other code, for example -1, returns false and
     * changes nothing.
     */
    public final boolean handleActivityResult(int requestCode) {
        Logger.i("WeatherSettingsViewModel", "handleActivityResult: " + requestCode);
        if (requestCode == 1 || requestCode == 2) {
            this.settings.reload();
        } else if (requestCode != 3) {
            return false;
        }
        updateCurrentItem();
        updateForecastItem();
        updateWaterUvRainItems();
        updateLocationItem();
        return true;
    }

    /**
     * True when either the effective stored forecast provider or the selected forecast provider is
     * foreca, foreca-nowcasting or yrno. Example: nothing selected with effective id "yrno" gives
     * true, and a selected "foreca" with an unsupported default also gives true.
     */
    public final boolean isRainChanceAvailable() {
        boolean defaultSupported = isSupportedProvider(WeatherPreferences.getEffectiveProviderId("forecast"));
        String providerId = this.settings.getProvider("forecast");
        if ((providerId != null && isSupportedProvider(providerId)) || defaultSupported) {
            return true;
        }
        return false;
    }

    // True when both the stored and the selected current/forecast providers are Foreca.
    public final boolean canUseForecastSources() {
        // A null stored id fails this check, whereas a null selected provider on the next lines
        // passes. Example: stored foreca and foreca-nowcasting with nothing selected gives true;
        // selecting yrno for forecast makes the result false.
        boolean storedForeca = isForecaProvider(WeatherPreferences.getProviderId("forecast")) && isForecaProvider(WeatherPreferences.getProviderId("current"));
        String currentProvider = this.settings.getProvider("current");
        String forecastProvider = this.settings.getProvider("forecast");
        boolean selectedForeca = !((currentProvider != null && !isForecaProvider(currentProvider)) || (forecastProvider != null && !isForecaProvider(forecastProvider)));
        return storedForeca && selectedForeca;
    }

    public final boolean isForecaProvider(String providerId) {
        return "foreca".equals(providerId) || "foreca-nowcasting".equals(providerId);
    }

    /**
     * Builds a two-part message, the Foreca-only notice and the question separated by a blank
     * line, and passes it to onParameterDialog. It does nothing when the flag is false or no
     * callback is set.
     */
    public final void showParameterWarning(boolean isRainChanceAvailable, SettingItem settingItem) {
        if (!isRainChanceAvailable) {
            return;
        }
        String message = Localization.format("Parameter \"{0}\" is provided by \"{1}\" weather service only.",
                String.valueOf(settingItem.title), WeatherPreferences.getProviderName("foreca"));
        String question = Localization.format("Receive weather from \"{0}\"?", WeatherPreferences.getProviderName("foreca"));
        DialogData dialogData = new DialogData();
        dialogData.message = message + "\n\n" + question;
        Function1<? super DialogData, Unit> callback = this.onParameterDialog;
        if (callback == null) {
            return;
        }
        callback.invoke(dialogData);
    }

    /**
     * Callers must only use this once location info exists; otherwise it throws
     * IllegalStateException.
     */
    public final LocationInfo getCityInfo() {
        LocationInfo locationInfo = this.settings.getLocationInfo();
        if (locationInfo != null) {
            return locationInfo;
        }
        throw new IllegalStateException("Required value was null.");
    }

    /**
     * Each resume reads the settings again and refreshes the rows; the chosen providers stay.
     */
    public final void onResume() {
        this.settings.reload();
        updateCurrentItem();
        updateForecastItem();
        updateWaterUvRainItems();
        updateLocationItem();
    }

    /**
     * Rebuilds only the water, UV and rain rows and leaves the other rows as they are, the same as
     * onSettingsChanged.
     */
    public final void refreshItems() {
        updateWaterUvRainItems();
    }

    public final void onPropertyClick(int propertyId) {
        Logger.i("WeatherSettingsViewModel", "onPropertyClick: " + propertyId);
        // Row ids map to request codes: 0 to 1, 1 to 2 and 5 to 3. Every other id, such as the
        // water row's 2, sends -1. These are the codes that handleActivityResult accepts.
        int requestCode = -1;
        if (propertyId != 0) {
            if (propertyId == 1) {
                requestCode = 2;
            } else if (propertyId == 5) {
                requestCode = 3;
            }
        } else {
            requestCode = 1;
        }
        this.propertyClickEvents.dispatch(new PropertyClickEvent(requestCode));
    }

    public final void onViewCreated() {
        Logger.i("WeatherSettingsViewModel", "onViewCreated");
        // The settings are initialised before any row is built from them.
        this.settings.init();
        updateCurrentItem();
        updateForecastItem();
        updateFixWeatherItem();
        updateWaterUvRainItems();
        updateLocationItem();
    }

    public final void onViewDestroyed() {
        Logger.i("WeatherSettingsViewModel", "onViewDestroyed");
    }

    public final void onSettingsChanged() {
        updateWaterUvRainItems();
    }

    /**
     * If either selected provider is set and is not a Foreca id, it asks the view through
     * onLocationDialog and stops; the message names the location, which may be null. Otherwise it
     * stores the Foreca ids without clearing the selection and refreshes the rows.
     */
    public final void checkLocationProvider() {
        String currentProvider = this.settings.getProvider("current");
        String forecastProvider = this.settings.getProvider("forecast");
        if ((forecastProvider != null && !isForecaProvider(forecastProvider)) || (currentProvider != null && !isForecaProvider(currentProvider))) {
            DialogData dialogData = new DialogData();
            String providerName = WeatherPreferences.getProviderName("foreca");
            LocationInfo locationInfo = this.settings.getLocationInfo();
            dialogData.message = Localization.format("Do you want to use \"{0}\" for \"{1}\"?", providerName,
                    locationInfo == null ? null : locationInfo.getName());
            Function1<? super DialogData, Unit> callback = this.onLocationDialog;
            if (callback == null) {
                return;
            }
            callback.invoke(dialogData);
            return;
        }
        updateSettings(false);
    }

    @Override
    protected void onCleared() {
        // Listeners and callbacks are dropped so that the ViewModel keeps no references to the
        // view after it is cleared.
        this.waterTemperatureItem.removeAllListeners();
        this.uvIndexItem.removeAllListeners();
        this.rainChanceItem.removeAllListeners();
        this.currentSourceItem.removeAllListeners();
        this.fallbackSourceItem.removeAllListeners();
        this.fixWeatherItem.removeAllListeners();
        this.propertyClickEvents.removeAll();
        this.onParameterDialog = null;
        this.onLocationDialog = null;
        this.locationItem.removeAllListeners();
        super.onCleared();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
