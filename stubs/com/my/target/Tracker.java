// Plain stand-in for the ad library's statistics tracker; nothing is tracked or sent.
package com.my.target;

public class Tracker {
    private Tracker() {
    }

    public static Tracker newInstance() {
        return new Tracker();
    }
}
