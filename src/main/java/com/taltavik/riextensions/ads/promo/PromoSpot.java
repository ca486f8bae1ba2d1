/*
 * Describes where and how the promo animation appears on one screen: transform, optional native-ad
 * placement and trigger animations. Instances live in PromoAnimationManager.spots, where loadSpots
 * overwrites every field except spotId and adSlot.
 */
package com.taltavik.riextensions.ads.promo;

public class PromoSpot
{
    /**
     * Set by loadSpots from the config's isVideo value; the constructor leaves it false.
     */
    public boolean autoTrigger;

    /**
     * Screen name that loadSpots matches against each config entry's name.
     */
    public String spotId;
    /**
     * Null means the spot has no promo, and selectSpot then clears the selection.
     */
    public String animation;
    public int positionX;
    public int positionY;
    public int rotation;
    public float scaleX;
    public float scaleY;
    public boolean isNativeAd;
    public String drawableType;
    public int drawableWidth;
    public int drawableHeight;
    public String drawableBone;
    public int adWidth;
    public int adHeight;
    public String adBone;
    public int adBoneRotation;
    public String triggerAnimationSmall;
    public String triggerAnimationLarge;
    public String popupAnimation;
    public int adDuration;
    public int adLoops;
    public String transitionAnimation;
    /**
     * Native ad slot (1 or 2) whose ad this spot shows.
     */
    public int adSlot;

    /**
     * Takes 22 positional arguments. adBone and adBoneRotation come before adWidth and adHeight,
     * while drawableWidth and drawableHeight follow drawableBone.
     */
    public PromoSpot(String spotId, boolean isNativeAd, String animation, int positionX, int positionY, int rotation,
                     float scaleX, float scaleY, String drawableType, String drawableBone, int drawableWidth,
                     int drawableHeight, String adBone, int adBoneRotation, int adWidth, int adHeight,
                     String triggerAnimationSmall, String triggerAnimationLarge, String popupAnimation, int adDuration,
                     int adLoops, String transitionAnimation){
        this.isNativeAd = isNativeAd;
        this.drawableType = drawableType;
        this.drawableHeight = drawableHeight;
        this.drawableWidth = drawableWidth;
        this.drawableBone = drawableBone;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adBone = adBone;
        this.adBoneRotation = adBoneRotation;
        this.triggerAnimationSmall = triggerAnimationSmall;
        this.triggerAnimationLarge = triggerAnimationLarge;
        this.popupAnimation = popupAnimation;
        this.adDuration = adDuration;
        this.adLoops = adLoops;
        this.transitionAnimation = transitionAnimation;

        this.spotId = spotId;
        this.animation=animation;
        this.positionX=positionX;
        this.positionY=positionY;
        this.rotation=rotation;
        this.scaleX=scaleX;
        this.scaleY=scaleY;
    }

    /**
     * Omits the drawable and ad size fields and triggerAnimationLarge, and prints
     * triggerAnimationSmall under the label triggerAnimation.
     */
    @Override
    public String toString()
    {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", animation='" + animation + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", rotation=" + rotation +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY+
                ", isNativeAd=" + isNativeAd+
                ", triggerAnimation=" + triggerAnimationSmall+
                ", popupAnimation=" + popupAnimation +
                ", transitionAnimation=" + transitionAnimation +
                '}';
    }
}
