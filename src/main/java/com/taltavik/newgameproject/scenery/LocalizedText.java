/*
 * Map text entity that shows a translated string anchored inside its bounds and keeps it current
 * by listening for language changes. The constructor reads the text key, tint and alpha from the
 * map dictionary. It also turns the anchor's place within the bounds into fractions that draw uses
 * to align the measured string. applyAction runs a "visible" fade one step per call, storing
 * progress in the action's own params, and hands every other action to DisplayEntity.
 */
package com.taltavik.newgameproject.scenery;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.DisplayEntity;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.Position;
import com.taltavik.localization.LocaleListener;
import com.taltavik.localization.Localization;

public class LocalizedText extends DisplayEntity implements LocaleListener {

    public float alignX;
    public float alignY;
    public BitmapFont font;
    private float[] tintColor;
    public String textKey;
    public String text;
    private float preMultiplyAlpha;
    private float alpha;
    private boolean swipe;

    public LocalizedText(String name, float[] scale, float[] position, float[] bounds, Dictionary<String, String> dictionary, GameContext gameContext) {
        super(bounds);
        this.alpha = 1.0f;
        this.swipe = false;
        this.typeId = 25;
        this.name = name;
        setScale(scale[0], scale[1]);
        this.font = ActorUtil.gameFont;
        // A missing "text" entry gives a placeholder key, and a key with no translation shows
        // "NOT_FOUND".
        this.textKey = dictionary.getOrDefault("text", "No Text From Map");
        this.text = Localization.translate(this.textKey);
        this.text = this.text == null ? "NOT_FOUND" : this.text;
        this.defaultPosition = new Position(position[0], position[1]);
        // bounds holds offsets left, top, right, bottom from the anchor.
        this.minX = position[0] + bounds[0];
        this.minY = position[1] + bounds[1];
        this.maxX = position[0] + bounds[2];
        this.maxY = position[1] + bounds[3];
        // Tint defaults to (1, 1, 1, 1), scaled to 255 per channel.
        this.tintColor = GeometryUtils.scaleAll(GeometryUtils.parseFloats(dictionary.getOrDefault("tintColor", "(1, 1, 1, 1)")), 255.0f);
        this.preMultiplyAlpha = Float.parseFloat(dictionary.getOrDefault("preMultiplyAlpha", "1"));
        // Alpha is read from the same "preMultiplyAlpha" entry, so it starts at that value rather
        // than at 1.
        this.alpha = Float.parseFloat(dictionary.getOrDefault("preMultiplyAlpha", "1"));
        // Needs the bounds and defaultPosition set above.
        computeOffsets();
        Localization.addListener(this);
        // Only the presence of "swipe" matters; its value is ignored.
        if (dictionary.containsKey("swipe")) {
            this.swipe = true;
        } else {
            this.swipe = false;
        }
    }

    /**
     * alignX is the anchor's distance from minX as a fraction of the width. An anchor 50 in from
     * the left of 200-wide bounds gives 0.25, so draw moves the string left by a quarter of its
     * width. Offsets under 0.1 count as 0. alignY is computed the same way vertically, with no
     * snapping.
     */
    private void computeOffsets() {
        float width = Math.abs(this.minX - this.maxX);
        float offsetX = Math.abs(this.minX - this.defaultPosition.x);
        if (((double) offsetX) < 0.1d) {
            offsetX = 0.0f;
        }
        this.alignX = offsetX / width;
        float height = Math.abs(this.minY - this.maxY);
        this.alignY = Math.abs(this.minY - this.defaultPosition.y) / height;
    }

    @Override
    public void onAnimationEvent(int cause) {
    }

    @Override
    public void onMessage(int animationId, float time, String eventName) {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Position position) {
        // Nothing is drawn when alpha is 0, the font is null or the entity is hidden.
        if (this.alpha != 0.0f && this.font != null && !this.hidden) {
            if (this.swipe) {
                // Only drawn while the swipe control mode is active
                if (MainScreen.instance.getControlScheme() == 1) {
                    this.font.drawString(this.text, polygonSpriteBatch, (this.defaultPosition.x - ((this.font.getStringWidth(this.text) * getScaleX()) * this.alignX)) - position.x, (this.defaultPosition.y - (this.alignY * this.font.getLineHeight() * getScaleY())) - position.y, (int) this.tintColor[0], (int) this.tintColor[1], (int) this.tintColor[2], (int) (this.alpha * this.tintColor[3]), getScaleX(), getScaleY());
                    return;
                }
                return;
            }
            // x moves left by alignX of the scaled string width and y moves by alignY of the
            // scaled line height; both are then offset by the given position, and alpha scales the
            // tint's alpha.
            this.font.drawString(this.text, polygonSpriteBatch, (this.defaultPosition.x - ((this.font.getStringWidth(this.text) * getScaleX()) * this.alignX)) - position.x, (this.defaultPosition.y - (this.alignY * this.font.getLineHeight() * getScaleY())) - position.y, (int) this.tintColor[0], (int) this.tintColor[1], (int) this.tintColor[2], (int) (this.alpha * this.tintColor[3]), getScaleX(), getScaleY());
        }
    }

    @Override
    public void onLanguageChanged(Localization.Language language, String folder) {
        // Same null fallback as the constructor; the font is also re-read from ActorUtil.gameFont.
        this.text = Localization.translate(this.textKey);
        this.text = this.text == null ? "NOT_FOUND" : this.text;
        this.font = ActorUtil.gameFont;
    }

    public void release() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean applyAction(GameAction gameAction) {
        // Actions with null params, or without "visible", go to DisplayEntity.
        if (gameAction.params != null) {
            try {
                if (gameAction.params.has("visible")) {
                    boolean visible = gameAction.params.optBoolean("visible");
                    // Defaults are written into the params so that later calls on the same action
                    // see the stored values.
                    if (!gameAction.params.has("step")) {
                        gameAction.params.put("step", 0.05000000074505806d);
                    }
                    if (!gameAction.params.has("lerp")) {
                        gameAction.params.put("lerp", 0.0f);
                    }
                    // Progress is the stored lerp plus step, capped at 1; the default step of 0.05
                    // reaches 1 after about 20 calls.
                    float lerp = ((float) gameAction.params.optDouble("step")) + ((float) gameAction.params.optDouble("lerp"));
                    if (lerp > 1.0f) {
                        lerp = 1.0f;
                    }
                    gameAction.params.put("lerp", lerp);
                    // visible true fades in (alpha follows lerp); false fades out.
                    this.alpha = visible ? lerp : 1.0f - lerp;
                    if (lerp == 1.0f) {
                        // On completion the stored progress resets to 0, so the same action can
                        // run again from the start.
                        gameAction.params.put("lerp", 0);
                    }
                    // Returns true only on the call where lerp reaches 1.
                    return lerp == 1.0f;
                }
            } catch (Exception e) {
                // A failure while reading or writing params is printed, and the action then goes
                // to DisplayEntity.
                e.printStackTrace();
            }
        }
        return super.applyAction(gameAction);
    }
}
