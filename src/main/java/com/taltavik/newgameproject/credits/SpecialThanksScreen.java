/*
 * Final credits screen: fades in a "Special Thanks To" title, then fades it out while five logos
 * fade in, holds the logos, and finally returns to screen 1. All timing counts onActivate calls,
 * which step the alphas by 5; onRenderOverlay draws the title and the logos with those alphas. The
 * logos load into their own texture, which onHide disposes.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.localization.Localization;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.levelselect.BaseScreen;

public class SpecialThanksScreen extends BaseScreen {

    TextLabel         title;
    /**
     * Title opacity from 0 to 255.
     */
    int               titleAlpha;
    /**
     * +5 while the title fades in, then flipped to -5, which also starts the logo fade.
     */
    int               fadeStep;
    /**
     * Logo opacity; it only rises once fadeStep is negative.
     */
    int               fadeAlpha;
    ResourceLoader    logoTexture;
    SpriteButton[]         logos;
    /**
     * Counts calls made while the logos are at full opacity; the screen leaves once this exceeds
     * holdFrames, on the 241st such call.
     */
    int               holdTimer;
    int               holdFrames = 240;

    public SpecialThanksScreen(int screenId, CreditsMenu creditsMenu) {
        super(screenId, creditsMenu);
        this.title = new TextLabel(creditsMenu.fontOff, 900, 100, "Special Thanks To", 1.0f);
        this.title.setHorizontalAlign(1);
        this.title.setVerticalAlign(1);
        this.titleAlpha = 0;
        this.fadeStep = 5;
        this.logoTexture = new ResourceLoader("CREDIT_SCREEN", 2048, 2048, 4, true);
        // Two logos on the row at y 320 and three on the row at y 490, all in logoTexture.
        this.logos = new SpriteButton[] {new SpriteButton(0, 440, 320, new Sprite("GUI/credits/logos/libGDX.png", this.logoTexture)), new SpriteButton(0, 840, 320, new Sprite("GUI/credits/logos/box2D.png", this.logoTexture)), new SpriteButton(0, 300, 490, new Sprite("GUI/credits/logos/gimp.png", this.logoTexture)), new SpriteButton(0, 640, 490, new Sprite("GUI/credits/logos/blender.png", this.logoTexture)), new SpriteButton(0, 980, 490, new Sprite("GUI/credits/logos/audacity.png", this.logoTexture))};
    }

    @Override
    public void onAnimationEvent(int animationId) {}

    @Override
    public void onShow() {
        // Only the hold counter is reset; the alphas and fadeStep keep their values.
        this.holdTimer = 0;
    }

    @Override
    public void onHide() {
        // Frees the texture that backs all five logo sprites.
        this.logoTexture.dispose();
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onTouchDown(int pointer, int x, int y) {}

    @Override
    public void onMessage(int animationId, float time, String eventName) {}

    @Override
    public void onPointerMove(int x, int y) {}

    @Override
    public void onTouchUp(int pointer, int x, int y) {}

    @Override
    public void onTouchDragged(int pointer, int x, int y) {}

    @Override
    protected void onActivate() {
        // At 5 per call, 51 calls reach exactly 255 and the 52nd gives 260, which is clamped and
        // flips the step, so the fade-in lasts 52 calls.
        this.titleAlpha += this.fadeStep;
        if (this.titleAlpha > 255) {
            this.titleAlpha = 255;
            this.fadeStep = -this.fadeStep;
        } else if (this.titleAlpha < 0) {
            this.titleAlpha = 0;
        }
        if (this.fadeStep < 0) {
            // Logos start fading in on the same call that the title starts fading out, and reach
            // full opacity after 52 calls.
            this.fadeAlpha += 5;
            if (this.fadeAlpha > 255) {
                // Each later call adds 5 and is clamped again, so holdTimer grows by one on every
                // call from here on.
                this.fadeAlpha = 255;
                this.holdTimer++;
                if (this.holdTimer > this.holdFrames) {
                    // Restores the language stored in GameManager.languageBeforeCredits, since the credits
                    // forced English, before leaving.
                    Localization.setLanguage(GameManager.languageBeforeCredits);
                    GameManager.setScreen(1);
                }
            }
        }
    }

    @Override
    protected void onRender(PolygonSpriteBatch polygonSpriteBatch) {}

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Title is drawn in white at (640, 144) with its current alpha.
        this.title.drawWithColor(polygonSpriteBatch, 640.0f, 144.0f, 255, 255, 255, this.titleAlpha);
        for (SpriteButton logo : this.logos) {
            // All logos share one alpha, so they fade together.
            logo.renderTinted(polygonSpriteBatch, 255, 255, 255, this.fadeAlpha);
        }
    }
}
