/*
 * Mutable configuration for one ad slot, built with create() and filled through setters, then read
 * back through getters. It owns a banner list and a tracker that are created with it. The slot
 * counts as enabled only while no result wrapper is set.
 */
package com.my.target;

import com.my.target.common.models.AdSettings;
import com.my.target.common.models.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public class SlotConfig extends AdSlot {

    /**
     * getItems returns this list itself, so callers share it and can change it; addItem appends
     * without checking for duplicates.
     */
    private final List<AdBanner> items = new ArrayList<>();
    private final Tracker tracker = Tracker.newInstance();
    private String slotId;
    private int position;
    private AdSettings settings;
    private AdSlot parent;
    private boolean enabled = true;
    private boolean autoPlay = false;
    private ResultWrapper<NativeAdData> wrapper;

    /**
     * Private, so instances come only from create().
     */
    private SlotConfig() {
    }

    public static SlotConfig create() {
        return new SlotConfig();
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParent(AdSlot parent) {
        this.parent = parent;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setWrapper(ResultWrapper<NativeAdData> wrapper) {
        this.wrapper = wrapper;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void addItem(AdBanner adBanner) {
        items.add(adBanner);
    }

    public AdSettings getSettings() {
        return settings;
    }

    public String getSlotId() {
        return slotId;
    }

    public AdSlot getParent() {
        return parent;
    }

    public List<AdBanner> getItems() {
        return items;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public int getPosition() {
        return position;
    }

    public ResultWrapper<NativeAdData> getWrapper() {
        return wrapper;
    }

    /**
     * A set wrapper overrides the flag, so setEnabled(true) plus a wrapper still yields false, and
     * setWrapper(null) restores the flag.
     */
    public boolean isEnabled() {
        if (wrapper != null) {
            return false;
        }
        return enabled;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
