/*
 * Implements a paired teleporter that moves an object from one portal to its partner, either as an
 * animated skeleton portal or as a flat platform portal that only the player's ratPet may enter.
 * onObjectEnter and canEnter mark an entering object as the occupant, and update hands it to
 * pairedPortal.teleport. The receiving portal keeps it as an inside occupant until it leaves, so
 * it is not sent straight back. load must run before any non-platform portal is built, because the
 * constructor reads the static atlas and skeleton that load fills.
 */
package com.taltavik.hazards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.SoundEffect;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.GameContext;
import com.taltavik.player.state.Player;
import com.taltavik.snail.states.RatPet;
import com.taltavik.laser.Snail;
import com.taltavik.gameplay.BoundingBoxAnimator;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.Scene;
import com.taltavik.newgameproject.camera.CameraManager;

public class Portal extends GameObject {

    private static TextureAtlas portalAtlas;
    private static SkeletonData skeletonData;
    private static Sprite ratPortalImage;
    private static Sprite platformImage;

    private static SoundEffect portalSound;

    /**
     * Volatile so the main-thread write in loadSkeleton is seen by the thread that waits on it.
     */
    private static volatile boolean atlasLoaded;

    public static final int IDLE_ANIM = AnimRegistry.getAnimationId("teleport_effect_idle");
    public static final int TELEPORT_ANIM = AnimRegistry.getAnimationId("teleport_effect_2");
    public static final int TELEPORT_2_1_ANIM = AnimRegistry.getAnimationId("teleport_effect_2.1");

    /**
     * The object being sent or received. When occupantInside is false, the next update sends it to
     * the partner. When it is true, it arrived here and is only released.
     */
    private GameObject occupant;
    private boolean occupantInside;

    public Portal pairedPortal;
    private Rectangle bounds;

    GameContext world;
    /**
     * -999 means no fade overlay is active. teleport sets it to 255 and drawDebug counts it down.
     */
    int fadeAlpha;

    public boolean isPlatform;

    public RatPet player;
    private int faceDirection;

    private Position centerOffset;
    Scene animation;
    private Position drawPosition;
    private Position platformPosition;


    public Portal(String name, float[] pos, float[] offsets, Dictionary<String, String> props, GameContext world) {
        this.typeId = 12;
        this.name = name;

        this.position = new Position(pos[0], pos[1]);

        this.minX = pos[0] + offsets[0];
        this.minY = pos[1] + offsets[1];
        this.maxX = pos[0] + offsets[2];
        this.maxY = pos[1] + offsets[3];

        // The named portal must already be registered in entitiesByName as a Portal. Both sides
        // are linked here, so only one of the pair needs the property.
        if (props.containsKey("belongsTo")) {
            this.pairedPortal = (Portal) world.entitiesByName.get(props.get("belongsTo"));
            this.pairedPortal.pairedPortal = this;
        }

        bounds = new Rectangle((this.maxX + this.minX) / 2f, (this.maxY + this.minY) / 2f, this.maxX - this.minX, this.maxY - this.minY);
        this.world = world;
        this.fadeAlpha = -999;
        this.isPlatform = props.containsKey("");

        // Requires an object named "Player" that is a Player. Its ratPet is the only object a
        // platform portal lets in.
        player = ((Player) world.findObject("Player")).ratPet;

        // The sprites are static and shared by every portal; load nulls them so the next
        // constructor creates them again.
        if (ratPortalImage == null) {
            ratPortalImage = new Sprite("customProps/portal/ratPortal.png", Sprite.defaultLoader);
            platformImage = new Sprite("customProps/portal/platform.png", Sprite.defaultLoader);
        }

        this.faceDirection = Integer.parseInt(props.getOrDefault("faceDirection", "0"));

        this.centerOffset = new Position((minX + maxX) / 2f, (minY + maxY) / 2f);

        // A skeleton portal keeps centerOffset as the position's offset from the bounds centre. A
        // platform portal keeps an absolute top-left for its image instead.
        if (!this.isPlatform) {
            this.animation = new BoundingBoxAnimator(this, new ActorRenderer(this, portalAtlas, skeletonData));
            this.animation.handle(IDLE_ANIM, true, -1);
            this.centerOffset.x = this.position.x - this.centerOffset.x;
            this.centerOffset.y = this.position.y - this.centerOffset.y;
        } else {
            // With minX 0 and maxX 100, a 40-wide image starts at x 30, and its bottom sits on
            // maxY.
            this.centerOffset.x -= ratPortalImage.getWidth() / 2;
            this.centerOffset.y = this.maxY - ratPortalImage.getHeight();
        }
        this.drawPosition = new Position(0, 0);
        // Centres the platform image on the bounds horizontally, with its bottom edge on maxY.
        this.platformPosition = new Position(GeometryUtils.average(maxX, minX) - (platformImage.getWidth() * 0.5f), this.maxY - platformImage.getHeight() + 0);
        saveState();
    }

    /**
     * Shared assets are loaded once per load call, and the sprite cache is cleared so new portals
     * recreate it.
     */
    public static void load() {
        portalSound = SoundEffect.create(1.0f, "audio/sound/portal").load();
        loadSkeleton();

        ratPortalImage = null;
        platformImage = null;
    }

    /**
     * Creates the atlas on the main thread, polling every 100 ms until it exists. The skeleton is
     * then read on the calling thread against that atlas.
     */
    private static void loadSkeleton() {
        atlasLoaded = false;
        // The atlas is created on the main thread; block until it is ready.
        GeometryUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                portalAtlas = new TextureAtlas(Gdx.files.internal("customProps/portal/skeleton.atlas"));
                atlasLoaded = true;
            }
        });

        while (!atlasLoaded) {
            AnimRegistry.sleep(100);
        }

        // SkeletonBinary resolves attachments from the atlas, so this step must wait until the
        // loop above sees atlasLoaded.
        SkeletonBinary binary = new SkeletonBinary(portalAtlas);
        binary.setScale(1.0f);
        skeletonData = binary.readSkeletonData(Gdx.files.internal("customProps/portal/skeleton.skel"));
    }

    @Override
    public void update() {
        // The fade has run out. The portal leaves the overlay list, and the sentinel stops further
        // draws.
        if (this.fadeAlpha != -999 && this.fadeAlpha <= 0) {
            this.world.overlays.remove(this);
            this.fadeAlpha = -999;
        }

        if (!this.isPlatform) {
            this.animation.update();
        }

        // A skeleton portal acts on its occupant only while its animator's width field equals
        // IDLE_ANIM. A platform portal acts on it at once.
        if (this.occupant != null && (this.isPlatform || this.animation.width == IDLE_ANIM)) {
            if (occupantInside) {
                // On the receiving side, the occupant is dropped once it no longer overlaps the
                // bounds. A platform portal drops it on the first update.
                if (!this.occupant.intersects(this.bounds) || this.isPlatform) {
                    this.occupant = null;
                }
            } else {
                // On the sending side, the object is moved with the partner's position, paused,
                // and handed to the partner, which then owns it as its inside occupant.
                this.occupant.translate(this.pairedPortal.position.x, this.pairedPortal.position.y);

                this.occupant.onPause();
                this.pairedPortal.teleport(this.occupant);
                this.occupant = null;
            }
        }
    }

    @Override
    public void onAnimationEvent(int event) {
        // The end of the teleport animation returns the skeleton to its idle loop.
        if (event == TELEPORT_ANIM) {
            this.animation.handle(IDLE_ANIM, false, -1);
        }
    }


    @Override
    public void drawDebug(PolygonSpriteBatch pSBatch) {
        // Each draw lowers alpha by 4, so 255 gives 64 frames (255 down to 3), after which update
        // removes the overlay. The flash is black for a platform portal and white otherwise.
        if (this.fadeAlpha >= 0) {
            if (this.isPlatform) {
                Sprite.fillRect(pSBatch, 0, 0, 1280, 720, 0, 0, 0, this.fadeAlpha);
            } else {
                Sprite.fillRect(pSBatch, 0, 0, 1280, 720, 255, 255, 255, this.fadeAlpha);
            }
            this.fadeAlpha -= 4;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch pSBatch, Position cameraPos) {

        this.drawPosition.x = cameraPos.x + this.centerOffset.x;
        this.drawPosition.y = cameraPos.y + this.centerOffset.y;

        // A platform portal draws only ratPortalImage; a skeleton portal draws the platform image
        // under its skeleton.
        if (this.isPlatform) {
            Sprite.draw(pSBatch, ratPortalImage, this.centerOffset.x - cameraPos.x, this.centerOffset.y - cameraPos.y);
        } else {
            Sprite.draw(pSBatch, platformImage, this.platformPosition.x - cameraPos.x, this.platformPosition.y - cameraPos.y);
            ActorRenderer.draw(pSBatch, this.animation.view.skeleton, this.drawPosition);
        }
    }

    public void onObjectEnter(GameObject object) {
        // An object that the partner portal is still holding has just arrived, so it is ignored to
        // avoid sending it straight back.
        if (object != ((Portal) this.pairedPortal).occupant) {
            // An object named "Snail" is accepted only when its getPosition result is within 5
            // units of its position field.
            if (!object.name.equals("Snail") || !(GeometryUtils.distanceBetween(((Snail) object).getPosition(), object.position) > 5)) {
                // typeId 1 objects are cast to Player and have their move aim zeroed. Others start
                // the teleport animation on a skeleton portal only.
                if (object.typeId == 1) {
                    ((Player) object).updateMoveAim(0.0f, 0.0f);
                    portalSound.play(false);
                } else if (!this.isPlatform) {
                    this.animation.handle(TELEPORT_ANIM, false, 1);
                    portalSound.play(false);
                }

                this.occupant = object;
                this.occupantInside = false;
            }
        }
    }

    /**
     * Receives an object from the partner, starts the full-screen fade and keeps the object as an
     * inside occupant until it walks out.
     */
    public void teleport(GameObject object) {
        this.world.overlays.add(this);
        this.fadeAlpha = 255;
        this.occupant = object;
        this.occupantInside = true;

        float distance = GeometryUtils.distanceBetween(this.position, this.pairedPortal.position);

        // Step the camera once per unit of travelled distance.
        for (int i = 0; i < distance; i++) {
            CameraManager.update();
        }

        // A non-zero faceDirection mirrors the horizontal velocity. A player is also turned to
        // that facing, and a PhysicsEntity without a body is left as it is.
        if (this.faceDirection != 0) {

            if (object.typeId == 1) {
                Player player = ((Player) object);
                player.body2.setLinearVelocity(-player.bodyVelocity.x, player.bodyVelocity.y);
                player.setFacing(this.faceDirection);
            } else if (object instanceof PhysicsEntity) {
                PhysicsEntity entity = (PhysicsEntity) object;
                if (entity.body != null) {
                    Vector2 vector2 = entity.body.getLinearVelocity();
                    entity.body.setLinearVelocity(-vector2.x, vector2.y);
                }
            }
        }

    }

    /**
     * Entry needs an empty portal and overlapping bounds, and a platform portal also needs the
     * object to be this portal's ratPet.
     */
    public boolean canEnter(GameObject object) {
        return this.occupant == null && (!this.isPlatform || object == this.player) && object.intersects(this.bounds);
    }
}
