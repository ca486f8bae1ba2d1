package com.taltavik.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Sprite;

/**
 * A touch button centred on (x, y). A frames button (type 2) shows frame 0, or frame 1 while
 * highlighted; a text button (type 4) draws its label, whose font the screens swap while touched.
 * The hit area is the button's box around the centre.
 */
public class Button {
    public static final int TYPE_FRAMES = 2;
    public static final int TYPE_TEXT = 4;

    public int type;
    public TextLabel label;
    public boolean enabled = true;
    private final int id;
    private final float x;
    private final float y;
    private final Rectangle bounds;
    private Sprite[] frames;
    private int frame;

    private Button(int id, float x, float y, float width, float height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.bounds = new Rectangle(x, y, width, height);
    }

    public static Button create(int id, float x, float y, TextLabel label) {
        // The hit area takes the label's size at creation. Later changes to the label do not
        // resize it, since the bounds are final.
        Button button = new Button(id, x, y, label.width, label.height);
        button.type = TYPE_TEXT;
        button.label = label;
        // The label is moved onto the button's point, so the two share a position.
        label.setPosition(x, y);
        return button;
    }

    public static Button create(int id, float x, float y, Sprite[] frames, float width, float height) {
        Button button = new Button(id, x, y, width, height);
        button.type = TYPE_FRAMES;
        button.frames = frames;
        return button;
    }

    public static Button create(int id, float x, float y, Sprite image, int width, int height) {
        return create(id, x, y, new Sprite[]{image}, width, height);
    }

    public static Button create(int id, float x, float y, Sprite image) {
        // The hit area matches the image's own size.
        return create(id, x, y, image, image.getWidth(), image.getHeight());
    }

    public int getId() {
        return this.id;
    }

    public boolean contains(int x, int y) {
        return this.bounds.contains(x, y);
    }

    /**
     * Shows the second frame while highlighted; a one-frame button keeps its only frame.
     */
    public void setHighlighted(boolean highlighted) {
        // Text buttons have no frames, so highlighting changes nothing for them here.
        if (this.frames != null) {
            this.frame = highlighted ? Math.min(1, this.frames.length - 1) : 0;
        }
    }

    public void draw(PolygonSpriteBatch batch) {
        if (this.type == TYPE_TEXT) {
            this.label.draw(batch);
        } else {
            // Drawn centred on (x, y). A 64x32 image at (100, 50) draws from (68, 34).
            Sprite image = this.frames[this.frame];
            Sprite.draw(batch, image, this.x - image.getWidth() / 2.0f, this.y - image.getHeight() / 2.0f);
        }
    }
}
