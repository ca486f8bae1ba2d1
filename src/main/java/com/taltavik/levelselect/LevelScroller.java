/*
 * Scrolls a vertical list of LevelItems by touch drag, with momentum, friction and a swing-out
 * snap. onTouchDown claims a pointer inside touchArea. onTouchDrag moves the list with that
 * pointer and samples the velocity once per frame. onTouchUp selects a tapped item, snaps to the
 * nearest item when the list is moving slowly, or leaves the momentum to update. While no pointer
 * is held, update plays a snap animation or slows the list with friction, then repositions every
 * item. Item offsets are positive, but scrolling down makes scrollPosition negative, which is why
 * bounce negates its target.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;

public class LevelScroller {
    public LevelItem[] items;
    public Vector2 scrollPosition;
    public int selectedIndex;
    LevelSelectScreen level;
    Rectangle touchArea;
    Vector2 touchOrigin;
    float velocity, previousVelocity;
    long lastTouchTime;
    float friction = 1f;
    int pointerId;
    int lastTouchY;
    int dragFrames;
    Sprite scrollUpImage, scrollDownImage;
    float snapProgress;
    Vector2 snapTarget;
    Vector2 lastPosition;
    Rectangle highlightBounds;

    public LevelScroller(LevelSelectScreen parent, int x, int y, int w, int h, Sprite... sprites) {
        level = parent;
        items = new LevelItem[sprites.length];
        touchArea = new Rectangle(x, y, w, h);
        // Items are 200 units apart vertically and labelled "1", "2" and so on. The first sprite
        // must exist, because the highlight is sized from items[0].
        for (int i = 0; i < sprites.length; i++)
            items[i] = new LevelItem(this, sprites[i], 0, i * 200, (i + 1) + "");
        scrollUpImage = new Sprite("GUI/levelSelectScreen/scrollUp.png");
        scrollDownImage = new Sprite("GUI/levelSelectScreen/scrollDown.png");
        highlightBounds = new Rectangle(0, 0, items[0].bounds.getWidth() + 20, items[0].bounds.getHeight() + 20);
        scrollPosition = new Vector2(0, 0);
        touchOrigin = new Vector2(0, 0);
        // A snapProgress of 1 means no snap animation is running.
        snapProgress = 1.0f;
        selectedIndex = 0;
        pointerId = -999;
    }

    /**
     * Returns -1 when the list is scrolled above the first item and 1 when it is scrolled past the
     * last, setting snapTarget to a copy of that end's offset. Returns 0 when the list is in
     * range.
     */
    private int clampScroll() {
        int clamped = 0;
        if (scrollPosition.y > items[0].offset.y) {
            snapTarget = items[0].offset.cpy();
            clamped = -1;
        } else if (scrollPosition.y < -items[items.length - 1].offset.y) {
            snapTarget = items[items.length - 1].offset.cpy();
            clamped = 1;
        }
        return clamped;
    }

    public void update() {
        // -999 means no pointer is currently dragging the list
        if (pointerId == -999) {
            // The snap advances by 0.07 per frame, so it finishes in 15 frames (0.07 × 15 = 1.05,
            // clamped to 1). Each frame interpolates from the saved start position, not from the
            // current one.
            if (snapProgress != 1.0f && snapTarget != null) {
                snapProgress += 0.07f;
                if (snapProgress > 1.0f) snapProgress = 1.0f;
                scrollPosition.set(lastPosition);
                scrollPosition.interpolate(snapTarget, snapProgress, Interpolation.swingOut);
            } else {
                if (velocity == 0) {
                    if (clampScroll() != 0) bounce(snapTarget);
                } else {
                    previousVelocity = velocity;
                    // Friction pulls the velocity toward zero. For example, with velocity 3 and
                    // friction 1 the sequence is 3, 2, 1, 0. At 0 the product with the previous
                    // velocity is 0, so the list stops and snaps to the nearest item.
                    velocity -= (velocity > 0 ? friction : -friction);
                    selectedIndex = findNearestIndex();
                    if (velocity * previousVelocity <= 0) {
                        velocity = 0;
                        snapTarget = items[selectedIndex].offset.cpy();
                        bounce(snapTarget);
                    } else {
                        scrollPosition.y += velocity;
                        // While the list is past either end, friction grows by 1.5 times each
                        // frame so the overshoot dies out quickly.
                        if (clampScroll() != 0) friction *= 1.5f;
                    }
                }
            }
        }

        // Uses the highlighted font for the current level and the plain font for every other item.
        for (int i = 0; i < items.length; i++) {
            items[i].updatePosition(scrollPosition.x, scrollPosition.y);
            items[i].label.font = i == level.currentLevelIndex
                    ? MainScreen.instance.smallOnFont : MainScreen.instance.smallOffFont;
        }
    }

    public void updateVelocity(int newTouchY) {
        // Gives the movement in units per frame between drag samples, capped at ±100. onTouchDrag
        // only calls this once the frame count has changed since the last sample.
        velocity = (newTouchY - lastTouchY) / (GameApp.frameCount - lastTouchTime);
        if (Math.abs(velocity) > 100)
            velocity = 100 * Math.signum(velocity);
        lastTouchY = newTouchY;
        lastTouchTime = GameApp.frameCount;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, int currentLevel, int highestLevelReached) {
        // Places emptyBounds at the first locked item and stretches its bottom to half a spacing
        // past the last item. It is left unchanged when every level is reached.
        if (highestLevelReached < items.length - 1) {
            LevelItem.emptyBounds.setPosition(items[highestLevelReached + 1].bounds.getX(),
                    items[highestLevelReached + 1].bounds.getY());
            LevelItem.emptyBounds.setSize(
                    items[highestLevelReached + 1].bounds.getWidth() + LevelItem.spacing,
                    items[highestLevelReached + 1].bounds.getHeight() + LevelItem.spacing);
            LevelItem.emptyBounds.bottom = items[items.length - 1].bounds.bottom + LevelItem.spacing / 2;
        }

        for (int i = 0; i < items.length; i++) {
            LevelItem item = items[i];
            if (currentLevel == i) {
                highlightBounds.setPosition(item.bounds.getX(), item.bounds.getY());
                highlightBounds.draw(polygonSpriteBatch, Position.origin, 91, 243, 243, 90);
            }
            // Items up to and including highestLevelReached are drawn as enabled.
            item.render(polygonSpriteBatch, i <= highestLevelReached);
        }

        if (GameApp.instance.platform.hasGamepad()) {
            // When a gamepad is present, arrows are drawn on the neighbours above and below the
            // current level, where they exist.
            if (level.currentLevelIndex > 0)
                Sprite.draw(polygonSpriteBatch, scrollUpImage, items[level.currentLevelIndex - 1].bounds.right - 130, items[level.currentLevelIndex - 1].bounds.top + 30);
            if (level.currentLevelIndex < items.length - 1)
                Sprite.draw(polygonSpriteBatch, scrollDownImage, items[level.currentLevelIndex + 1].bounds.right - 130, items[level.currentLevelIndex + 1].bounds.top + 30);
        }
    }

    public void bounce(Vector2 target) {
        snapProgress = 0f;
        lastPosition = scrollPosition.cpy();
        // Negates the vector in place. Every caller in this class passes a copy, so the item
        // offsets stay unchanged.
        target.x = -target.x;
        target.y = -target.y;
    }

    public boolean onTouchDown(int id, int x, int y) {
        if (touchArea.contains(x, y)) {
            pointerId = id;
            // Drag sets the scroll to y minus this value. For example, with scroll -400 and a
            // touch at y 300 the origin is 700, and dragging to y 350 gives a scroll of -350.
            touchOrigin.set(Math.abs(scrollPosition.x) + x, Math.abs(scrollPosition.y) + y);
            dragFrames = 0;
            friction = 1f;
            lastTouchY = y;
            lastTouchTime = GameApp.frameCount;
            return true;
        }
        return false;
    }

    /**
     * Picks the item whose offset plus the scroll is closest to zero. On a tie, the lower index is
     * kept.
     */
    public int findNearestIndex() {
        int nearestIndex = 0;
        for (int i = 0; i < items.length; i++) {
            float closestOffset = Math.abs((items[nearestIndex].offset.y + scrollPosition.y));
            float nextOffset = Math.abs((items[i].offset.y + scrollPosition.y));
            if (closestOffset > nextOffset) {
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    public boolean onTouchUp(int id, int x, int y) {
        if (pointerId == id) {
            pointerId = -999;

            snapTarget = null;
            // A release after fewer than 10 drag frames and at a speed under 5 counts as a tap. It
            // selects the item under the point, or snaps nowhere if no item is hit.
            if (dragFrames < 10 && Math.abs(velocity) < 5) {
                for (int i = 0, n = items.length; i < n; i++) {
                    if (items[i].containsPoint(x, y)) {
                        selectedIndex = i;
                        snapTarget = items[i].offset.cpy();
                        break;
                    }
                }
            } else {
                // When released past an end, the velocity is zeroed so that update's clamp branch
                // bounces the list back. Fast releases inside the range keep their momentum.
                if (clampScroll() != 0) {
                    velocity = 0;
                } else if (Math.abs(velocity) < 5) {
                    selectedIndex = findNearestIndex();
                    snapTarget = items[selectedIndex].offset.cpy();
                }
            }
            if (null != snapTarget) bounce(snapTarget);
            return true;
        }
        return false;
    }

    public boolean onTouchDrag(int id, int x, int y) {
        if (pointerId == id && touchOrigin != null) {
            scrollPosition.y = y - touchOrigin.y;
            dragFrames++;
            // Samples the velocity at most once per frame.
            if (lastTouchTime != GameApp.frameCount) updateVelocity(y);
            return true;
        }
        return false;
    }
}
