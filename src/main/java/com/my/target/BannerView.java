/*
 * Contract for a banner view that reports play-state changes to a listener.
 */
package com.my.target;

import android.view.View;

public interface BannerView {

    void setBanner(AdBanner banner);

    void setListener(Listener listener);

    View getView();

    interface Listener {
        void onStateChanged(boolean playing);
    }
}
