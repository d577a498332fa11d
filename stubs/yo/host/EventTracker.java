// Plain stand-in for the app's analytics event tracker: it sends nothing anywhere, it keeps the
// names of the logged events (readable by tests) and writes them to the log.
package yo.host;

import java.util.ArrayList;
import java.util.List;

public final class EventTracker {
    private final List<String> events = new ArrayList<>();

    public void logEvent(String name) {
        this.events.add(name);
        rs.lib.mp.Logger.log("EventTracker", name);
    }

    public List<String> getEvents() {
        return this.events;
    }
}
