package com.taltavik.riextensions.ads;

/**
 * Holds an ad view together with its visibility.
 */
class ViewSlot {
    /**
     * Visibility is tracked here rather than queried from the ad view.
     */
    public AdNetwork view;
    public boolean visible;
    /**
     * Set by the loading thread when the load has finished.
     */
    public volatile boolean done;
}
