package yo.lib.gl.stage.landscape.parts;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import lib.mp.core.gl.stage.landscape.WindState;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.Task;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.MpLandscape;

/**
 * A book with one page per season. A page is the sprite collection of the season (folder/winter,
 * spring, summer, autumn); its symbol named after the book is the page itself, whose named children
 * the parts under the book take as their display objects, and the parts find their other symbols in
 * the same collection. When the context's time moves into another season the book loads that page
 * and attaches its parts again on it.
 */
public class SpriteTreeSeasonBook extends LandscapePart {
    public static final String WINTER = "winter";
    /**
     * Indexed by Calendar.MONTH, where 0 is January and 11 is December.
     */
    private static final String[] SEASON_OF_MONTH = {WINTER, WINTER, "spring", "spring", "spring", "summer",
            "summer", "summer", "autumn", "autumn", "autumn", WINTER};

    private MpLandscape residence;
    /**
     * Taken from the system clock until doCreatePreloadTask reads the context date.
     */
    private String seasonId = seasonOf(System.currentTimeMillis());
    private SpriteTree spriteTree;
    private SpriteTreeLoadTask pageTask;
    private String pageSeason;

    public SpriteTreeSeasonBook(String name) {
        super(name);
    }

    /** Season of a local time (ms): December to February is winter, and so on. */
    public static String seasonOf(long localTimeMs) {
        // The fields are read in UTC because the time is already local; another zone would shift
        // it a second time.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(localTimeMs);
        return SEASON_OF_MONTH[c.get(Calendar.MONTH)];
    }

    /** The nearest book above the part, null when there is none. */
    public static SpriteTreeSeasonBook of(LandscapePart part) {
        // The search starts at the parent, so a book passed in finds the book above it, not
        // itself.
        for (LandscapePart p = part.parent; p != null; p = p.parent) {
            if (p instanceof SpriteTreeSeasonBook) {
                return (SpriteTreeSeasonBook) p;
            }
        }
        return null;
    }

    /**
     * The pages of a native (built-in) landscape reside in that landscape's own asset folder (one
     * revision of it, so version is not used).
     */
    public void setServerResidenceForNativeLandscape(MpLandscape landscape, int version) {
        residence = landscape;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public boolean isWinter() {
        return WINTER.equals(seasonId);
    }

    /** The current page; null until it is loaded. */
    public SpriteTree getSpriteTree() {
        return spriteTree;
    }

    private String pagePath(String season) {
        // Uses the residence landscape's folder when one is set, otherwise this part's own
        // landscape.
        LandscapeInfo info = (residence != null ? residence : getLandscape()).info;
        if (info == null || info.getLocalPath() == null) {
            throw new IllegalStateException("no folder for the pages of " + this);
        }
        return info.getLocalPath() + "/" + season;
    }

    private SpriteTreeLoadTask createPageTask(String season) {
        SpriteTreeLoadTask task = new SpriteTreeLoadTask(getRenderer(), pagePath(season), 0);
        task.onFinishCallback = e -> {
            // A finish from a task that a newer page load replaced is ignored, so only the latest
            // season is turned to.
            if (pageTask != task) {
                return;
            }
            pageTask = null;
            // A failed load keeps the current page.
            if (task.isSuccess()) {
                turnTo(season, task.spriteTree);
            }
        };
        return task;
    }

    @Override
    protected Task doCreatePreloadTask() {
        // The preload takes the season from the context date, not from the system clock.
        seasonId = seasonOf(getContext().landscapeContextHolder.getDate());
        pageTask = createPageTask(seasonId);
        // pageSeason is the season the pending task loads.
        pageSeason = seasonId;
        return pageTask;
    }

    private void turnTo(String season, SpriteTree tree) {
        // The parts are detached around the swap so they attach again on the new page; the old
        // collection is disposed only after that detach.
        boolean wasAttached = isAttached;
        if (wasAttached) {
            detach();
        }
        SpriteTree old = spriteTree;
        spriteTree = tree;
        seasonId = season;
        if (old != null && old != tree) {
            old.dispose();
        }
        if (wasAttached) {
            attach();
        }
    }

    @Override
    protected void doAttach() {
        // The page replaces the parent's container as this part's display object.
        DisplayObject page = spriteTree == null ? null : spriteTree.createDisplayObject(name);
        if (page == null) {
            // Attaching needs the page to be loaded, which happens through the preload task or a
            // season change.
            throw new IllegalStateException("page \"" + name + "\" of " + seasonId + " is not loaded");
        }
        getContainer().addChild(page);
        dob = page;
    }

    @Override
    public void detach() {
        // Read before super.detach, and disposed only after the parts under it have detached.
        DisplayObjectContainer page = isAttached ? getContainer() : null;
        super.detach();
        if (page != null) {
            page.dispose();
        }
    }

    @Override
    protected void doLandscapeContextChange(WindState delta) {
        // Changes that do not move the time cannot change the season.
        if (delta.time == null) {
            return;
        }
        String season = seasonOf(delta.time);
        // While a load is pending, it is compared with that load's season; otherwise with the
        // shown season. A repeated season does not reload, and switching back starts a new load.
        if (season.equals(pageTask != null ? pageSeason : seasonId)) {
            return;
        }
        SpriteTreeLoadTask task = createPageTask(season);
        // Replacing pageTask makes the finish of any earlier load be ignored.
        pageTask = task;
        pageSeason = season;
        task.start();
    }

    @Override
    protected void doDispose() {
        // Cleared, so a load finishing after disposal is ignored.
        pageTask = null;
        if (spriteTree != null) {
            spriteTree.dispose();
            spriteTree = null;
        }
    }
}
