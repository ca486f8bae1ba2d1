/*
 * Base for overlay ad networks: show and hide first record the native ad state in AdManager, then
 * call the subclass's layout with the same size and offsets, or its onHidden.
 */
package com.taltavik.riextensions.ads;

public abstract class Overlay extends AdNetwork{

    public void show(float pixelWidth, float pixelHeight, float xOffset, float yOffset) {
        AdManager.setNativeAdState(AdManager.AdState.showing);
        this.layout(pixelWidth, pixelHeight, xOffset, yOffset);
    }

    public void hide() {
        AdManager.setNativeAdState(AdManager.AdState.notshowing);
        this.onHidden();
    }

    public abstract void layout(float pixelWidth, float pixelHeight, float xOffset, float yOffset);
    public abstract void onHidden();
    public abstract void setPosition(float x,float y);
    public abstract void setText(String text);
}
