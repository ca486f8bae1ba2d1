/*
 * Drives a full-screen black fade with an optional centred PLEASE WAIT label through states 0
 * (fade to black), 1 (held opaque), 2 (fade out) and 3 (done). onUpdate moves alpha only in states
 * 0 and 2. Moving from 0 to 1 and from 2 to 3 happens on its own, while leaving state 1 needs an
 * outside setState(2).
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.TextLabel;

public class FadeTransition extends Transition {

    int alpha;
    int fadeSpeed;
    int messageAlpha;
    public boolean showMessage;
    private BitmapFont background;
    private TextLabel message;
    public FadeTransition() {
        super();
        // setState(0) also sets fadeSpeed to 2. Without this call fadeSpeed would stay 0 and the
        // fade in would never progress.
        setState(0);
        showMessage = false;
        background = MainScreen.instance.smallOnFont;
        message = new TextLabel(background, 600, 100, "PLEASE WAIT", 1.0f);
        message.setHorizontalAlign(1);
    }
    
    @Override
    protected void onUpdate() {
        switch (state) {
            case 0:
                // At 2 per update, alpha reaches 256, clamped to 255, on the 128th update, while
                // the label at 4 per update is fully shown after 64.
                alpha += fadeSpeed;
                messageAlpha += fadeSpeed * 2;
                alpha = alpha > 255 ? 255 : alpha;
                messageAlpha = messageAlpha > 255 ? 255 : messageAlpha;
                if (alpha == 255) {
                    setState(1);
                }
                break;
            case 2:
                // Fading out, alpha reaches 0 after 128 updates, and the label, dropping 10 per
                // update, is gone after 26.
                alpha -= fadeSpeed;
                messageAlpha -= fadeSpeed * 5;
                alpha = alpha < 0 ? 0 : alpha;
                messageAlpha = messageAlpha < 0 ? 0 : messageAlpha;
                if (alpha == 0) {
                    setState(3);
                }
                break;
        }
    }

 
    @Override
    protected void onStateChanged(int newState) {
        switch (newState) {
            case 0:
                alpha = messageAlpha = 0;
                break;
            case 1:
            case 2:
                alpha = 255;
                messageAlpha = 255;
                break;
            case 3:
                showMessage = false;
                alpha = messageAlpha = 0;
                break;
        }
        fadeSpeed = 2;
    }

    @Override
    protected void onDraw(PolygonSpriteBatch g) {
        Sprite.fillRect(g,  0, 0, 1280, 720, 0, 0, 0, alpha);
        if (showMessage) {
            message.drawWithColor(g, 640.0f, 360.0f, 255, 255, 255, messageAlpha);
        }
    }

}
