package com.taltavik.touch;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.engine.Sprite;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.player.state.GameActor;

/**
 * One head of the character switch HUD. Offsets are measured from the player head, the hub at
 * CharacterSwitchHud.centerPosition, so a child given its parent's offset (the focus ring of a pet
 * head) sits on that parent.
 */
public class CharacterHead {
    public Sprite image;
    public Rectangle bounds;
    public GameActor character;
    public CharacterHead[] children;
    public boolean usesFocusImages;
    CharacterHead parent;
    Vector2 offset;
    boolean focused;

    public CharacterHead(Sprite image, CharacterHead parent, Vector2 offset, GameActor character) {
        this.image = image;
        this.parent = parent;
        this.offset = offset;
        this.character = character;
        bounds = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        update();
    }

    /**
     * Every head resolves to the root's hub however deep it sits, so offsets never add up along
     * the tree: a child's position is the hub plus its own offset only.
     */
    private Vector2 hubPosition() {
        return parent == null ? CharacterSwitchHud.centerPosition : parent.hubPosition();
    }

    /**
     * Recomputes the bounds from the hub, the offset and the current image, which
     * CharacterSwitchHud swaps for the "off" image while a pet is locked.
     */
    public void update() {
        Vector2 hub = hubPosition();
        // Size is read again each time because the image can be swapped after construction.
        bounds.setSize(image.getWidth(), image.getHeight());
        bounds.setPosition(hub.x + offset.x, hub.y + offset.y);
        usesFocusImages = focused;
        // Leaves have null children; the constructor runs before children can be assigned, so its
        // update places this head alone.
        if (children != null) {
            for (CharacterHead child : children) {
                child.update();
            }
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        update();
    }

    public boolean containsPoint(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * Draws this head, then its children on top. A focus ring (a child of a pet head) is drawn only
     * for a pet that can be switched to, with the focused image around the active head.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (image == CharacterSwitchHud.focusImg) {
            // A ring head needs a parent. It stays hidden while the parent has no character or one
            // that has not started.
            if (parent.character != null && parent.character.hasStarted) {
                Sprite ring = parent == CharacterSwitchHud.activeHead ? CharacterSwitchHud.focusedImg : image;
                // The ring is centred on the bounds position, while other heads are drawn from
                // bounds.left and bounds.top.
                Sprite.draw(polygonSpriteBatch, ring, bounds.getX() - ring.getWidth() / 2, bounds.getY() - ring.getHeight() / 2);
            }
        } else {
            Sprite.draw(polygonSpriteBatch, image, bounds.left, bounds.top);
        }
        if (children != null) {
            for (CharacterHead child : children) {
                child.render(polygonSpriteBatch);
            }
        }
    }
}
