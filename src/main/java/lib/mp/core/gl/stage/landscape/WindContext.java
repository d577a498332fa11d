package lib.mp.core.gl.stage.landscape;

import app.core.lib.view.stage.sky.model.SkyModel;
import app.main.model.core.stage.context.LandscapeContextHolder;
import app.weather.text.Weather;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.event.BaseEvent;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.ValueEvent;
import rs.lib.mp.render.gl.GlRenderer;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.Ticker;

/**
 * The world a landscape lives in: the ticker that drives it, the play state, the light, the
 * weather and wind, the sound manager and the renderer. Landscapes, parts and actors read it and
 * listen to onChange, whose ValueEvent (DeltaEvent) carries a {@link WindState} telling what changed.
 */
public class WindContext {
    /** Distance in meters at which the air haze reaches its full strength. */
    public static final float HAZE_DISTANCE_METERS = 15000f;
    /** The largest share of the air colour an object far away takes. */
    public static final float MAX_HAZE = 0.5f;
    /** Depth (pixels of the projector) that counts as 1 relative depth in findColorTransform. */
    public static final float DEFAULT_MAX_Z = 1000f;

    public final Ticker ticker;
    /** Context changes; the event's value (delta) is a WindState. */
    public final EventDispatcher<ValueEvent> onChange = new EventDispatcher<>();
    private final EventDispatcher<BaseEvent> onPlayChange = new EventDispatcher<>();
    public final LightModel lightModel = new LightModel();
    /** Landscape options of the host: extras such as falling snow are added only when enabled. */
    public final LandscapeSettings settings = new LandscapeSettings();
    /** Sky shown when no sky model is at hand; at night landscapes use its colour. */
    public final SkyModel defaultSky = new SkyModel();
    public final LandscapeContextHolder landscapeContextHolder;
    /** Null where sound is off (no device or muted by the host). */
    public SoundManager soundManager;

    private GlRenderer renderer;
    private Weather weather;
    /**
     * Used only when the weather gives no valid wind speed.
     */
    private float windSpeed = 0f;
    private boolean play = false;
    private boolean disposed = false;

    public WindContext(Ticker ticker) {
        this.ticker = ticker;
        this.landscapeContextHolder = new LandscapeContextHolder(this);
        // The default sky starts with the night colour until the sun is set.
        defaultSky.setColor(SkyModel.NIGHT_COLOR);
    }

    public GlRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(GlRenderer renderer) {
        this.renderer = renderer;
    }

    public SoundManager getSoundPlayer() {
        return soundManager;
    }

    public boolean isPlay() {
        return play;
    }

    /** Play changes are sent to onPlayChange listeners; the same value again sends nothing. */
    public void setPlay(boolean value) {
        // Only a real change is sent.
        if (play == value) {
            return;
        }
        play = value;
        onPlayChange.dispatch(new BaseEvent("playChange"));
    }

    public EventDispatcher<BaseEvent> getOnPlayChange() {
        return onPlayChange;
    }

    public Weather getWeather() {
        return weather;
    }

    /** A new weather changes the wind speed, the temperature and the cloudiness. */
    public void setWeather(Weather weather) {
        this.weather = weather;
        WindState delta = new WindState();
        // No equality check: every call sends a weather change, even for the same object.
        delta.weather = true;
        apply(delta);
    }

    /**
     * Wind speed in m/s: the weather's when it is valid and known, otherwise the one set through
     * setWindSpeed. A negative value blows from the right.
     */
    public float getWindSpeed() {
        // The weather's wind wins over setWindSpeed. A NaN speed falls back to the set value.
        if (weather != null && weather.getValid() && weather.getWind().getError() == null) {
            float v = weather.getWind().getSpeed().getValue();
            if (!Float.isNaN(v)) {
                return v;
            }
        }
        return windSpeed;
    }

    public void setWindSpeed(float value) {
        // NaN never equals itself, so setting NaN again sends a change each time.
        if (windSpeed == value) {
            return;
        }
        windSpeed = value;
        WindState delta = new WindState();
        // Wind changes are flagged as weather changes.
        delta.weather = true;
        apply(delta);
    }

    /** Air temperature in °C from the weather, NaN when unknown. */
    public float getTemperature() {
        // Without valid weather the result is NaN. The weather's own value may be NaN too.
        if (weather == null || !weather.getValid() || weather.getTemperature().getError() != null) {
            return Float.NaN;
        }
        return weather.getTemperature().getValue();
    }

    /** Moves the sun; the light and the sky colour follow. */
    public void setSunElevation(float degrees) {
        if (lightModel.getSunElevation() == degrees) {
            return;
        }
        lightModel.setSunElevation(degrees);
        // The default sky follows the sun, so computeLight's daytime air colour matches the light.
        defaultSky.setSunElevation(degrees);
        WindState delta = new WindState();
        delta.light = true;
        apply(delta);
    }

    /** Sends a time step (local time in ms) to the listeners; landscapes loaded later show it. */
    public void setTime(long localTimeMs) {
        // Stored in the holder first, so landscapes loaded later start from this time. Current
        // listeners get it through the delta.
        landscapeContextHolder.setDate(localTimeMs);
        WindState delta = new WindState();
        delta.time = localTimeMs;
        apply(delta);
    }

    /** Tells every listener that everything changed. */
    public void invalidateAll() {
        // WindState(true) marks every part as changed.
        apply(new WindState(true));
    }

    /** Sends a change to the onChange listeners; an empty delta or a disposed context sends none. */
    public void apply(WindState delta) {
        // After dispose no change reaches the listeners.
        if (disposed || delta.isEmpty()) {
            return;
        }
        onChange.dispatch(new ValueEvent("change", delta));
    }

    /**
     * Fills ct with the light of an object at the given relative depth (0 near .. 1 at the
     * projector's far plane, i.e. DEFAULT_MAX_Z pixels for updateColorTransform).
     */
    public void findColorTransform(float[] ct, float relativeZ) {
        // relativeZ = 1 maps to 15,000 m, where the haze is at MAX_HAZE.
        computeLight(ct, relativeZ * HAZE_DISTANCE_METERS, false);
    }

    /** Light of a display object standing z pixels deep. */
    public void updateColorTransform(float[] ct, float z) {
        // z = 500 gives 0.5 relative depth, which is 7,500 m, for a haze of 0.25.
        findColorTransform(ct, z / DEFAULT_MAX_Z);
    }

    /**
     * The light of an object distanceMeters away. Objects that glow by themselves ("light": lamps,
     * lit windows) are not darkened by the night, the others take the daylight brightness; both
     * fade into the air colour with the distance.
     */
    public void computeLight(float[] ct, float distanceMeters, boolean selfLit) {
        // Identity first, because only indices 0-2 and 4-6 are written below. The alpha multiplier
        // and offset keep their neutral values.
        ColorTransform.identity(ct);
        float brightness = selfLit ? 1f : lightModel.getBrightness();
        // NaN distance gives no haze. 3,000 m gives 0.1. 15,000 m and beyond is capped at 0.5, and
        // negative distances give 0.
        float haze = Float.isNaN(distanceMeters) ? 0f
                : Math.max(0f, Math.min(MAX_HAZE, MAX_HAZE * distanceMeters / HAZE_DISTANCE_METERS));
        // At night the air is the fixed night colour.
        int air = lightModel.isNight() ? SkyModel.NIGHT_COLOR : defaultSky.getColor(0xFF);
        // The air dims with the daylight so distant haze does not glow at night. Self-lit objects
        // fade into undimmed air.
        float airBrightness = selfLit ? 1f : lightModel.getBrightness();
        // Red, green and blue bytes of the ARGB colour, scaled to 0..1.
        float[] airRgb = {
                ((air >> 16) & 0xFF) / 255f * airBrightness,
                ((air >> 8) & 0xFF) / 255f * airBrightness,
                (air & 0xFF) / 255f * airBrightness};
        // float[8]: red, green, blue, alpha multipliers, then the offsets; alpha stays as it is.
        for (int i = 0; i < 3; i++) {
            // At brightness 1 and haze 0.25, an object keeps 0.75 of its colour plus 0.25 of the
            // air colour.
            ct[i] = brightness * (1f - haze);
            ct[i + 4] = airRgb[i] * haze;
        }
    }

    public void dispose() {
        // Set before the holder is disposed, so apply stops sending at once.
        disposed = true;
        landscapeContextHolder.dispose();
    }
}
