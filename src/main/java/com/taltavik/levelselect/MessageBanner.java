/*
 * Shows one text message at a time, which fades in, holds, and then fades out. show replaces any
 * current message and restarts the fade. render must be called each frame: it draws the label and
 * advances alpha, then clears the label once it has faded out.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.TextLabel;

public class MessageBanner {
    private static TextLabel label;
    private static int alpha, alphaStep;
    private static int fadeInStep = 30, fadeOutStep = -5;
    private static int holdFrames = 0;

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (label != null) {
            label.drawWithColor(polygonSpriteBatch, 640, 200, 255, 255, 255, alpha);
            // Starting from 1, alpha rises by 30 per frame (1, 31, … 241, then clamped to 255),
            // holds at 255 for 60 frames, and then falls by 5 per frame. The label is dropped on
            // the frame after alpha reaches 0.
            if (alpha == 255) {
                if (++holdFrames >= 60) {
                    alphaStep = fadeOutStep;
                }
            } else if (alpha == 0) {
                label = null;
            }
            alpha += alphaStep;
            alpha = alpha < 0 ? 0 : alpha;
            alpha = alpha <= 255 ? alpha : 255;
        }
    }

    public static void show(String text) {
        label = new TextLabel(MainScreen.instance.smallOnFont, 700, 300, text, 0.7f).setHorizontalAlign(1);
        alpha = 1;
        alphaStep = fadeInStep;
        holdFrames = 0;
    }
}
