/*
 * Event type sent to a landscape host. OPEN_ALARM_CLOCK is the only type string declared here, but
 * any string can be passed to the constructor.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.DefaultConstructorMarker;

import rs.lib.mp.event.Event;

public final class LandscapeHostEvent extends Event {
    public static final Companion Companion = new Companion(null);
    public static final String OPEN_ALARM_CLOCK = "openAlarmClock";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public LandscapeHostEvent(String type) {
        super(type);
    }
}
