/*
 * Drives an acid pipe that switches its flow on and off on timers or by action. Each "on" phase
 * adds an AcidDrop column, and each "off" phase marks the last column finished so it drains away.
 * update advances the timers and every drop, removing drops whose fall reports done. The textures
 * and gas animation are static and shared by all traps, loaded by the first constructor and
 * dropped by unload.
 */
package com.taltavik.portal.acid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.SpriteSheet;
import com.taltavik.gameobject.GameContext;
import com.taltavik.d.switches.GameAction;
import com.taltavik.gameplay.AnimationSequence;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.PolygonMesh;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;

import java.util.LinkedList;

public class AcidTrap extends GameObject {

    /**
     * Half the trap's width in pixels, so the bounds are 30 wide around pos.x.
     */
    public static int HALF_WIDTH = 15;

    GameContext world;
    LinkedList<AcidDrop> drops;

    public static Sprite acidTexture;
    private static Sprite acidCapTexture;
    private static Sprite acidPipeTexture;

    static AnimationSequence gasAnimation;

    static float gasHalfWidth;
    static float gasHalfHeight;


    /**
     * Durations come from the props, and the timers count them down by 17 per update. The -1
     * default leaves a timer non-positive, so the trap never switches.
     */
    private int onDuration;
    private int onTimer;
    private int offDuration;
    private int offTimer;

    boolean dropping;


    public AcidTrap(String name, Position pos, Position topOffset, Position bottomOffset, Dictionary<String, String> props, GameContext world) {
        this.typeId = 18;
        this.name = name;

        this.position = pos;

        this.minX = pos.x - HALF_WIDTH;
        // minY is the pipe end that drops start from, and maxY comes from bottomOffset.
        this.minY = topOffset.y + pos.y;

        this.maxX = pos.x + HALF_WIDTH;
        this.maxY = bottomOffset.y + pos.y;
        this.world = world;

        if (this.acidTexture == null) {
            this.acidTexture = new Sprite("customProps/acid/acid.tex");
            this.acidTexture.setWrap(1, 1);
            this.acidCapTexture = new Sprite("customProps/acid/acidCap.png", world.loader);
            this.acidPipeTexture = new Sprite("customProps/acid/acidPipe.png", world.loader);
        }

        this.drops = new LinkedList<>();
        this.setDropping(true);

        // The gas animation is created once for all traps. A load failure is only printed, leaving
        // the half sizes at their previous values.
        if (this.gasAnimation == null) {
            this.gasAnimation = new AnimationSequence(this);
            try {
                this.gasAnimation.onTilesChanged(SpriteSheet.load("customProps/acid/gas/gas", world), 500);
                this.gasHalfWidth = this.gasAnimation.tiles[0][0].sprite.getWidth() / 2;
                this.gasHalfHeight = this.gasAnimation.tiles[0][0].sprite.getHeight() / 2;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.onDuration = Integer.parseInt(props.getOrDefault("onTime", "-1"));
        this.onTimer = this.onDuration;
        this.offDuration = Integer.parseInt(props.getOrDefault("offTime", "-1"));
        this.offTimer = this.offDuration;

        this.saveState();
    }

    /**
     * Draws the cap turned 180 degrees about its top centre, shifted 5 right and 10 down, to mark
     * a draining column's top.
     */
    public static void drawFlippedCap(PolygonSpriteBatch pSBatch, float xPos, float yPos) {
        Sprite.draw(pSBatch, acidCapTexture, 5.0F + xPos - (float) (acidCapTexture.getWidth() / 2), yPos + 10.0F, (float) (acidCapTexture.getWidth() / 2), 0.0F, 180.0F, 1.0F, 1.0F);
    }

    /**
     * Turning on starts a drop only when no drop is running. Turning off finishes the running
     * drop, so repeated calls with the same value do not stack drops.
     */
    private void setDropping(boolean dropping) {
        if (dropping) {
            if (this.drops.size() == 0 || this.drops.getLast().finished) {
                this.drops.add(this.createDrop());
            }
        } else if (this.drops.size() != 0 && !this.drops.getLast().finished) {
            this.finishLastDrop();
        }

        this.dropping = dropping;
    }

    public static void drawCap(PolygonSpriteBatch pSBatch, float xPos, float yPos) {
        Sprite.draw(pSBatch, acidCapTexture, (float) xPos - (float) (acidCapTexture.getWidth() / 2), yPos - 10.0F);
    }

    public static void drawGas(PolygonSpriteBatch pSBatch, float xPos, float yPos) {
        // The frame is picked by the animation's width and height fields as indices into tiles.
        Sprite.draw(pSBatch, gasAnimation.tiles[gasAnimation.width][gasAnimation.height].sprite, xPos - gasHalfWidth, yPos - gasHalfHeight - 5.0F);
    }

    /**
     * Clears the shared assets so the next constructed trap loads them again.
     */
    public static void unload() {
        acidTexture = null;
        acidCapTexture = null;
        acidPipeTexture = null;

        gasAnimation = null;
    }

    /**
     * Builds a zero-height quad (x, y, colour, u, v per vertex) with u 0 on the left pair and 1 on
     * the right. fall later stretches it between the top and hitY.
     */
    private AcidDrop createDrop() {
        float halfWidth = (float) this.acidTexture.getWidth() * 0.5F;
        float halfHeight = (float) this.acidTexture.getHeight() * 0.5F;


        AcidDrop drop = new AcidDrop(this, this.world);
        // Starting with landed true makes the first draw show a cap rather than gas.
        drop.landed = true;
        drop.mesh = new PolygonMesh(new float[]{-halfWidth, 0.0F, Color.toFloatBits(255, 255, 255, 255), 0.0F, 0.0F, -halfWidth, 0.0F, Color.toFloatBits(255, 255, 255, 255), 0.0F, 0.0F, halfWidth, 0.0F, Color.toFloatBits(255, 255, 255, 255), 1.0F, 0.0F, halfWidth, 0.0F, Color.toFloatBits(255, 255, 255, 255), 1.0F, 0.0F}, new short[]{}, this.acidTexture);
        // The column starts at minY, as wide as the acid texture and 1 pixel tall.
        drop.bounds = new Rectangle(this.position.x, this.minY, halfWidth * 2.0F, 1.0F);
        drop.position = new Position(position);
        drop.startY = this.maxY;
        return drop;
    }

    private void finishLastDrop() {
        if (this.drops.size() > 0) {
            this.drops.get(this.drops.size() - 1).finished = true;
        }

    }

    @Override
    public void update() {
        // A timer switches the flow only when it runs out. For example, onTime 1000 reaches -3 on
        // the 59th update, and the timer is then reloaded from its duration.
        if (this.dropping && this.onTimer > 0) {
            this.onTimer -= 17;
            if (this.onTimer <= 0) {
                this.setDropping(false);
                this.onTimer = this.onDuration;
            }
        } else if (!this.dropping && this.offTimer > 0) {
            this.offTimer -= 17;
            if (this.offTimer <= 0) {
                this.setDropping(true);
                this.offTimer = this.offDuration;
            }
        }

        this.gasAnimation.update();

        // Each drop falls once per update, and a drop whose fall returns true is removed with its
        // sound stopped.
        for (int index = 0; index < this.drops.size(); ++index) {
            if ((this.drops.get(index)).fall()) {
                this.drops.remove(index).stopSound();
            }
        }

    }

    @Override
    public void draw(PolygonSpriteBatch pSBatch, Position cameraPos) {
        for (int index = 0; index < this.drops.size(); ++index) {
            (this.drops.get(index)).draw(pSBatch, cameraPos);
        }

        // The pipe is centred on position.x, and its top is drawn 40 pixels above minY.
        Sprite.draw(pSBatch, acidPipeTexture, (float) (this.position.x - (float) (acidPipeTexture.getWidth() / 2) - cameraPos.x), (float) (this.minY - 40.0F - cameraPos.y));
    }

    @Override
    public boolean applyAction(GameAction action) {
        boolean handled;
        // Any action with params counts as handled. Only an "activate" key changes the flow, and
        // an action without params goes to the base class.
        if (action.params != null) {
            if (action.params.has("activate")) {
                this.setDropping(action.params.optBoolean("activate"));
            }

            handled = true;
        } else {
            handled = super.applyAction(action);
        }

        return handled;
    }

    @Override
    public void onStart() {
        // Each drop's loop sound gets an update call when the trap starts.
        for (AcidDrop drop : this.drops) {
            drop.loopSound.update();
        }

    }

    @Override
    public void detach(GameContext world) {

        super.detach(world);
        // After detaching, every running drop's loop sound is stopped with false.
        for (AcidDrop drop : this.drops) {
            drop.loopSound.stop(false);
        }

    }

}
