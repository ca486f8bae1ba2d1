/*
 * A single static cursor sprite that moves by held arrow-style keys and is clamped to a 1280 by
 * 720 area. init must run before update or render, because update reads the sprite size and both
 * return early while position is null. Key presses set direction flags, each update moves 5 units
 * per set flag, and render draws the sprite only when visible is true; visible starts false.
 */
package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;

public class Cursor {
    public static Sprite sprite;
    public static Position position;
    public static boolean visible;
    private static int speed;
    private static boolean movingRight;
    private static boolean movingDown;
    private static boolean movingLeft;
    private static boolean movingUp;

    public static void init() {
        speed = 5;
        sprite = new Sprite("GUI/levelSelectScreen/cursor.png");
        // The cursor starts at 512, 360.
        position = new Position(512, 360);
    }

    // Key codes 114-117 steer the cursor
    public static void onKeyDown(int keyCode) {
        switch (keyCode) {
            case 117:
                movingRight = true;
                break;
            case 116:
                movingLeft = true;
                break;
            case 114:
                movingDown = true;
                break;
            case 115:
                movingUp = true;
        }
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (sprite == null || position == null) return;
        if (!visible) return;
        com.taltavik.engine.Sprite.draw(polygonSpriteBatch, sprite, position.x, position.y);
    }

    public static void update() {
        if (position == null) return;

        if (movingRight) {
            position.x += speed;
        }
        if (movingDown) {
            // Moving down lowers y, so y grows upward here.
            position.y -= speed;
        }
        if (movingLeft) {
            position.x -= speed;
        }
        if (movingUp) {
            position.y+= speed;
        }

        // The bounds passed are 0 and 1280 minus the sprite width, so the sprite's full width
        // stays inside the area; y uses 720 minus the height the same way.
        position.x = (int) GeometryUtils.clamp(0, 1280 - sprite.getWidth(), position.x);
        position.y = (int) GeometryUtils.clamp(0, 720 - sprite.getHeight(), position.y);
    }

    public static void onKeyUp(int keyCode) {
        switch (keyCode) {
            case 117:
            case 116:
            case 114:
            case 115:
                // Releasing any one of the four keys clears all four flags, so movement stops even
                // if another steering key is still held.
                movingDown = movingLeft = movingRight = movingUp = false;
        }
    }
}
