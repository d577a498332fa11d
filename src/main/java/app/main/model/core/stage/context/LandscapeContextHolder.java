package app.main.model.core.stage.context;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import lib.mp.core.gl.stage.landscape.WindContext;

/**
 * Holds the per-layer contexts of a wind context (made on first request) and the holiday state
 * read by landscapes: the egg hunt runs in the Easter week, from Palm Sunday to Easter Monday.
 */
public final class LandscapeContextHolder {
    private final WindContext windContext;
    /**
     * One context per layer id; guarded by this object's lock.
     */
    private final HashMap<Integer, LandscapeContext> contexts = new HashMap<>();
    /** Local date to judge holidays by, ms; -1 means today. */
    private long dateMs = -1;

    public LandscapeContextHolder(WindContext windContext) {
        this.windContext = windContext;
    }

    /**
     * A layer always gets the same instance until dispose().
     */
    public synchronized LandscapeContext getContext(int layer) {
        LandscapeContext context = contexts.get(layer);
        if (context == null) {
            context = new LandscapeContext(windContext, layer);
            contexts.put(layer, context);
        }
        return context;
    }

    public void setDate(long ms) {
        dateMs = ms;
    }

    /** The local date (ms) the landscapes show: the one set, else now. */
    public long getDate() {
        // -1 marks "unset", so a date set to exactly -1 ms is read as now.
        return dateMs == -1 ? System.currentTimeMillis() : dateMs;
    }

    public boolean isEggHunt() {
        // Both this day and Easter use UTC, so their midnights compare without time-zone shifts.
        Calendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(getDate());
        int year = day.get(Calendar.YEAR);
        Calendar easter = easterSunday(year);
        Calendar from = (Calendar) easter.clone();
        // Palm Sunday at midnight, a week before Easter; this bound is included.
        from.add(Calendar.DAY_OF_MONTH, -7);
        Calendar to = (Calendar) easter.clone();
        // Tuesday at midnight is excluded, so the whole of Easter Monday counts.
        to.add(Calendar.DAY_OF_MONTH, 2);
        return !day.before(from) && day.before(to);
    }

    /** Western Easter Sunday (anonymous Gregorian algorithm), midnight UTC. */
    public static Calendar easterSunday(int year) {
        // Worked example: for 2024, h = 4 and l = 5, so month = 123 / 31 = 3 and day = 123 % 31 +
        // 1 = 31. That gives March 31.
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31;
        int dayOfMonth = (h + l - 7 * m + 114) % 31 + 1;
        Calendar result = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the result is exactly midnight.
        result.clear();
        // Calendar months start at 0, hence month - 1.
        result.set(year, month - 1, dayOfMonth);
        return result;
    }

    public synchronized void dispose() {
        // Any later getContext call makes a new context.
        contexts.clear();
    }
}
