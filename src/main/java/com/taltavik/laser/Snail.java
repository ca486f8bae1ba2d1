/*
 * Builds a snail pet: a jointed physics chain (SnailBody) plus a kinematic shell box, and a Spine
 * skeleton whose bones are turned each frame to match the chain's segment angles. Aim input from
 * recordAim is snapped to -1, 0 or 1 per axis, and computeDirection turns it into state 1, -1 or
 * 0. SnailMoveState reads that state during updateFrame to move the chain and to pick the walk,
 * walk-backward or stand animation. The constructor must call buildBody before loadSkeleton and
 * before creating the states, because later steps read snailBody, headBody and the animator.
 * Contacts with a strong enough impulse across the body switch the snail to deathState.
 */
package com.taltavik.laser;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.Dictionary;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.RayHit;
import com.taltavik.gameobject.StaticBox;
import com.taltavik.player.state.DeathState;
import com.taltavik.player.state.GameActor;
import com.taltavik.player.state.Player;
import com.taltavik.player.state.StunState;
import com.taltavik.gameplay.BoundingBoxAnimator;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsFactory;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.UserData;

/**
 * Implements QueryCallback so that isSpawnClear can pass itself to QueryAABB, with reportFixture
 * writing the shared hit flag.
 */
public class Snail extends GameActor implements QueryCallback {
    public Body headBody;
    public Body shellBody;
    /**
     * Fixture of shellBody; its filter is replaced in buildBody, trySummonNear and onActivate.
     */
    public Fixture hardShellFixture;
    public boolean isFalling;
    public SnailBody snailBody;
    StaticBox target;
    TextureAtlas atlas;
    /**
     * Written by the main-thread task in loadSkeleton and polled by the loading thread, hence
     * volatile.
     */
    volatile boolean atlasLoaded = false;
    /**
     * Six Spine bones in head-to-tail order, which updateFrame rotates to follow the physics
     * segments.
     */
    Bone[] bones;
    private int headDir, tailDir;
    /**
     * Result slot shared by isSpawnClear and reportFixture during one AABB query.
     */
    private boolean hit;
    private short ignoreMask;
    /**
     * Smoothed position returned by getPosition; each updateFrame resets it to the physics
     * position.
     */
    private Position renderPos;

    public Snail(Player player) {
        super(player);
        name = "Snail";
        buildBody(player.gameContext);
        loadSkeleton();
        soundControl = SoundEffect.create(1, "audio/sound/pet/snail").load();

        // The move state is both the stand state and the current state; interactWith(null) then
        // starts the stand animation.
        standState = currentState = new SnailMoveState(this);
        deathState = new DeathState(this);
        stunState = new StunState(this);

        deathState.deathAnim = SnailMoveState.standAnim;
        currentState.interactWith(null);

        // worldSync is a 100 by 50 rectangle at the player's position, the same size that
        // isSpawnClear tests.
        worldSync = new Rectangle(player.position.x, player.position.y, 100f, 50f);
        tracker = new RayHit();

        // Indexed by player.level.currentCheckpoint; decides isGrounded per level, so this array needs an
        // entry for every level index.
        stateFlags = new boolean[]{
                true, false, false, false,
                false, false, false, false,
                false, false, false, false,
                false, false, false, false,
                false, false, false, false,
                false, false, false, false,
                false, false, false, false,
                false, true, true, true,
                true, true, true, true,
                true, true, true, true,
                false, false
        };
        // isGrounded is read from stateFlags only once, here, using the checkpoint index at
        // construction time.
        this.isGrounded = this.stateFlags[player.level.currentCheckpoint];
        // Any fixture whose category shares a bit with this mask makes the spawn test fail (see
        // reportFixture).
        ignoreMask = -66;
        renderPos = new Position();
    }

    RayHit tracker;

    private void loadSkeleton() {
        // Building the atlas loads textures, which libGDX needs the main thread's GL context for,
        // so the work is posted to that thread.
        GeometryUtils.runOnMainThread(new Runnable() {
            @Override
            public void run(){
                atlas = new TextureAtlas(Gdx.files.internal("player/snail/skeleton.atlas"));
                normalTexture = ((TextureAtlas.AtlasRegion) atlas.getRegions().first()).getTexture();
                atlasLoaded = true;
            }
        });

        // wait until the atlas has been loaded on the main thread
        while (!atlasLoaded) AnimRegistry.sleep(100);

        // Only reached once atlasLoaded is true, so atlas is set; until then the calling thread
        // blocks in steps of 100 ms.
        SkeletonBinary binary = new SkeletonBinary(atlas);
        // Skeleton data is scaled to a quarter of its authored size.
        binary.setScale(0.25f);

        SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal("player/snail/skeleton.skel"));
        ActorRenderer skeletonRenderer = new ActorRenderer(this, atlas, skeletonData);

        animator = new BoundingBoxAnimator(this, skeletonRenderer);
        animator.update();

        // The skeleton is drawn 30 units to the left of the physics position; updateFrame adds
        // this offset only around animator.update.
        anchorOffset = new Position(-30, 0);

        // The bone order matches the chain order used in updateFrame: head, four torso joints,
        // then tail.
        bones = new Bone[6];
        bones[0] = animator.view.skeleton.findBone("bone");
        bones[1] = animator.view.skeleton.findBone("bone2");
        bones[2] = animator.view.skeleton.findBone("bone3");
        bones[3] = animator.view.skeleton.findBone("bone4");
        bones[4] = animator.view.skeleton.findBone("bone6");
        bones[5] = animator.view.skeleton.findBone("bone8");
        spawnPoint = new Position(anchorOffset);

        // Near-instant crossfades of 0.005 s between every pair of the three move animations, so
        // state switches in SnailMoveState show at once.
        animator.view.setMix("stand", "walk", 0.005f);
        animator.view.setMix("stand", "walk_backward", 0.005f);
        animator.view.setMix("walk", "stand", 0.005f);
        animator.view.setMix("walk", "walk_backward", 0.005f);
        animator.view.setMix("walk_backward", "stand", 0.005f);
        animator.view.setMix("walk_backward", "walk", 0.005f);
    }

    public void setTarget(StaticBox b) {
        // The target affects only the next updateFrame, which clears it at the end.
        target = b;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // A matching fixture stops the query at once (return false) and marks the spot as blocked;
        // any other fixture lets the query continue.
        if ((fixture.getFilterData().categoryBits & ignoreMask) != 0) {
            hit = false;
            return false;
        }

        return true;
    }

    @Override
    protected boolean isSpawnClear(Position tempPos) {
        // hit stays false unless the base test passes; after that it starts as true, and only
        // reportFixture can clear it.
        hit = false;
        if(super.isSpawnClear(tempPos)) {
            Rectangle collision = new Rectangle(tempPos.x, tempPos.y, 100f,50f);
            hit =true;
            // Pixel coordinates are scaled by 0.01 to physics units for the query.
            player.level.currentLevel.physicsWorld.QueryAABB(this, collision.left * 0.01f,
                    collision.top * 0.01f,
                    collision.right * 0.01f,
                    0.01f * collision.bottom);
        }

        return hit;
    }


    @Override
    public void onPartnerEvent(GameActor actor, boolean released) {
        super.onPartnerEvent(actor, released);
        // Stopping every segment keeps the chain from carrying old momentum into the partner
        // change.
        snailBody.zeroVelocities();

        // A falling partner is moved down 40 units before entering the slide state.
        if (isFalling) {
            player.translate(player.position.x, player.position.y - 40);
            player.changeState(player.slideState);
        }
    }

    @Override
    public void updateBehaviour(float deltaTime) {

    }

    @Override
    public void translate(float x, float y) {
        // Only the chain is moved; shellBody catches up through the velocity that updateFrame
        // sets.
        snailBody.translate(x, y);
        position.x = x;
        position.y = y;
    }

    @Override
    public boolean trySummonNear(GameActor portal, boolean checkCornerCases) {
        if (checkCornerCases) {
            // With corner checks on, the blend start is reset to the player's position before the
            // base summon runs.
            renderPos.set(player.position.x, player.position.y);
        }
        boolean success = super.trySummonNear(portal, checkCornerCases);
        if (success) {

            // After a successful summon, every chain fixture gets group 7, which isShellFixture
            // tests for, and the shell gets the summoned shell filter.
            final Filter filter = new Filter();
            filter.categoryBits = ActorUtil.summonedFilter.categoryBits;
            filter.maskBits = ActorUtil.summonedFilter.maskBits;
            filter.groupIndex = 7;
            snailBody.setFilter(filter);
            hardShellFixture.setFilterData(ActorUtil.summonedShellFilter);

        }

        return success;
    }

    public void buildBody(GameContext world) {

        // hasStarted becomes false when this snail is not the active pet, and onPostSolve ignores
        // contacts until it is set.
        if (player.activePet != this) {
            hasStarted = false;
        }
        // The chain is spawned 100 units to the right of the player.
        snailBody = new SnailBody(player.gameContext, this, player.position.x + 100, player.position.y);

        // fixtures is rebuilt so that it holds only the six segment fixtures of the new chain.
        fixtures.clear();
        addFixture(snailBody.head.fixture);
        addFixture(snailBody.torsos[0].fixture);
        addFixture(snailBody.torsos[1].fixture);
        addFixture(snailBody.torsos[2].fixture);
        addFixture(snailBody.torsos[3].fixture);
        addFixture(snailBody.tail.fixture);
        final PolygonShape shellShape = new PolygonShape();
        shellShape.setAsBox(0.3f, 0.3f);
        // headBody is the body of the second torso segment; the shell placement in buildBody,
        // updateFrame and onActivate follows that segment.
        headBody = snailBody.torsos[1].body;
        // Kinematic, so the shell moves only by the velocity that updateFrame sets, not by forces
        // or contacts.
        shellBody = PhysicsFactory.createBody(player.gameContext, "hardShell", BodyDef.BodyType.KinematicBody
                , 0, 0, 0, true, false, false, null, 0
                , headBody.getPosition().cpy(), true, true, "", null);
        final FixtureDef hardShellDefinition = new FixtureDef();
        hardShellDefinition.filter.categoryBits = 64;
        // A mask of 0 means Box2D pairs this fixture with nothing until another filter is set.
        hardShellDefinition.filter.maskBits = 0;
        hardShellDefinition.filter.groupIndex = 1;
        hardShellDefinition.shape = shellShape;
        hardShellFixture = shellBody.createFixture(hardShellDefinition);
        // The second torso's UserData object is also set on the shell, so both bodies carry the
        // same object; its parent is this snail and its properties are replaced with an empty
        // Dictionary.
        UserData userData = ((UserData) snailBody.torsos[1].body.getUserData());
        userData.properties = new Dictionary<>();
        userData.parent = this;
        shellBody.setUserData(userData);


        snailBody.setFilter(collisionFilter);
        // position and the chain's position are the same object, the head segment's position.
        this.position = snailBody.position;
        contactFixture = null;
        activeContact = null;
    }

    @Override
    public boolean recordAim(float aimX, float aimY) {
        if (super.recordAim(aimX, aimY)) {
            // Components above 0.7 in magnitude snap to plus or minus 1 and the rest to 0; for
            // example, (0.9, -0.5) becomes (1, 0).
            this.aimX = Math.abs(this.aimX) > 0.7 ? Math.signum(this.aimX) : 0;
            this.aimY = Math.abs(this.aimY) > 0.7 ? Math.signum(this.aimY) : 0;
            if (this.aimX != 0 || this.aimY != 0) {
                // SnailMoveState reads state: 1 walks forward, -1 walks backward and 0 stands.
                this.state = computeDirection(this.aimX, this.aimY);
            } else {
                state = 0;
            }
            return true;
        }
        state = 0;
        return false;
    }

    /**
     * Compares the snapped aim with the head and tail facings, also storing them in headDir and
     * tailDir. It returns 0 when head and tail face the same way and the aim runs only across that
     * facing, 1 when the head or the tail faces an aimed direction, and -1 otherwise. Example with
     * head and tail both at 2: aim (1,0) gives xDir 2, so 1; aim (-1,0) gives xDir 4, which
     * matches neither, so -1; aim (0,1) meets the first case, so 0.
     */
    private int computeDirection(float aimX, float aimY) {
        headDir = directionIndex(snailBody.head.angle);
        tailDir = directionIndex(snailBody.tail.angle);

        int expectedDir = -1;

        // xDir is 2 for positive aim and 4 for negative; yDir is 1 for positive and 3 for
        // negative. A value of 0 marks an idle axis and never equals a facing, because
        // directionIndex never returns 0.
        int xDir = 0, yDir = 0;
        if (aimX != 0) {
            xDir = aimX > 0 ? 2 : 4;
        }
        if (aimY != 0) {
            yDir = aimY > 0 ? 1 : 3;
        }

        if (headDir == tailDir
                && ((aimY == 0 && (headDir == 1 || headDir == 3))
                || (aimX == 0 && (headDir == 2 || headDir == 4)))) {
            expectedDir = 0;
        } else {
            if (headDir != xDir && headDir != yDir) {
                if (tailDir != xDir && tailDir != yDir) {
                    expectedDir = -1;
                } else {
                    expectedDir = 1;
                }
            } else {
                expectedDir = 1;
            }
        }

        return expectedDir;
    }

    /**
     * Sorts a normalized angle in degrees into 2 (within 45 of zero), 1 (-135 to -45), 3 (45 to
     * 135) or 4 (beyond 135 either way). For example, -90 gives 1, 100 gives 3 and -170 gives 4;
     * exactly 45 gives 2.
     */
    private int directionIndex(float sourceAngle) {
        sourceAngle = SnailSegment.normalizeAngle(sourceAngle);
        if (sourceAngle < 0) {
            if (Math.abs(sourceAngle) > 135) {
                return 4;
            }
            if (Math.abs(sourceAngle) > 45) {
                return 1;
            }
            return 2;
        } else {
            if (Math.abs(sourceAngle) > 135) {
                return 4;
            }
            if (Math.abs(sourceAngle) > 45) {
                return 3;
            }
            return 2;
        }

    }

    public boolean isShellFixture(Fixture fixture) {
        // True for chain fixtures after a successful trySummonNear, which sets group 7.
        return fixture.getFilterData().groupIndex == 7;
    }

    @Override
    public Position getPosition() {
        // While blendProgress is below 1, the lerp writes back into renderPos, so each call blends
        // again from the value already blended.
        if (blendProgress < 1) {
            renderPos.x = GeometryUtils.lerp(previousPosition.x, renderPos.x, blendProgress);
            renderPos.y = GeometryUtils.lerp(previousPosition.y, renderPos.y, blendProgress);
        }

        return renderPos;
    }

    @Override
    public void onPause() {
        snailBody.onPause();
        // The snail's bounds are the union of all segment bounds computed by SnailBody.onPause.
        minX = snailBody.minX;
        minY = snailBody.minY;
        maxX = snailBody.maxX;
        maxY = snailBody.maxY;
    }

    @Override
    public float getMass() {
        return 0.1f;
    }

    @Override
    public void reset() {
        super.reset();
        currentState = standState;
    }

    @Override
    public void updateFrame() {
        // renderPos restarts from the physics position; getPosition blends from previousPosition
        // toward it.
        renderPos.set(position.x, position.y);
        if (target != null) {
            // Aim on an axis is dropped when the target already lies that way; for example, a
            // target to the right (signum 1) with aimX at 1 sets aimX to 0.
            if (Math.signum(target.position.x - position.x) == aimX) {
                aimX = 0;
            }

            if (Math.signum(target.position.y - position.y) == aimY) {
                aimY = 0;
            }
        }

        // snailBody.update applies the moveDir set by the previous currentState.update, so
        // movement lags the state by one frame.
        snailBody.update();
        currentState.update();


        // The anchor offset applies only while the animator updates, so the skeleton is posed at
        // the shifted spot while position stays on the chain.
        position.x += anchorOffset.x;
        position.y += anchorOffset.y;

        animator.update();

        position.x -= anchorOffset.x;
        position.y -= anchorOffset.y;


        // Each bone's rotation is the angle difference between neighbouring segments; the root
        // bone uses the head angle negated and offset by -180 degrees.
        bones[0].setRotation(-180 + -snailBody.head.angle);
        bones[1].setRotation(snailBody.head.angle + -snailBody.torsos[0].angle);
        bones[2].setRotation(snailBody.torsos[0].angle + -snailBody.torsos[1].angle);
        bones[3].setRotation(snailBody.torsos[1].angle + -snailBody.torsos[2].angle);
        bones[4].setRotation(snailBody.torsos[2].angle + -snailBody.torsos[3].angle);
        bones[5].setRotation(snailBody.torsos[3].angle + -snailBody.tail.angle);

        // The shell's goal point lies 0.35 physics units from the torso body, in a direction taken
        // from the body's angle converted from radians to degrees.
        Vector2 hardShellPosition = headBody.getPosition().cpy();
        float norAngle = SnailSegment.normalizeAngle(-headBody.getAngle() * 57.29578f);
        hardShellPosition.x -= (GeometryUtils.sinDeg(norAngle)) * 0.35f;
        hardShellPosition.y -= (GeometryUtils.cosDeg(norAngle)) * 0.35f;
        // The velocity is the gap times 50, so the kinematic shell closes the gap in about 1/50 of
        // a second of simulation.
        shellBody.setLinearVelocity(hardShellPosition.sub(shellBody.getPosition()).scl(50f));
        // target lasts only one frame; setTarget must be called again before the next updateFrame.
        target = null;
        // blendProgress rises by 0.1 per frame and is clamped at 1, so a blend that starts at 0
        // ends after ten frames.
        if (blendProgress < 1) {
            blendProgress += 0.1f;
            if(blendProgress > 1){
                blendProgress = 1f;
            }
        }
    }

    @Override
    public void onActivate() {
        // On activation, the chain is straightened and stopped; the shell then gets a fresh filter
        // in group 1 and is snapped onto the torso body.
        snailBody.layoutBodies();
        Filter filter = new Filter();
        filter.groupIndex = 1;
        hardShellFixture.setFilterData(filter);
        shellBody.setLinearVelocity(0, 0);
        shellBody.setTransform(headBody.getPosition(), headBody.getAngle());
    }

    public void restoreRecordedState() {
        // Puts the joe attachment into the joe slot; clearAttachment empties that slot again.
        animator.view.skeleton.setAttachment("joe", "joe");
    }

    public void clearAttachment() {
        animator.view.skeleton.setAttachment("joe", null);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Position offset) {
        ActorRenderer.draw(spriteBatch, animator.view.skeleton, offset);
    }

    @Override
    public void onPostSolve(Contact contact, ContactImpulse contactImpulse, Fixture meFixture, Fixture otherFixture) {
        if(hasStarted) {
            // Only the first normal impulse of the manifold is checked.
            final float impulseValue = contactImpulse.getNormalImpulses()[0];
            if (otherFixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
                if (impulseValue > 0.02) {
                    // Death needs a non-static other body, an impulse above 0.02 and a contact
                    // normal whose y, in the snail body's local frame, exceeds 0.2 in magnitude.
                    if (Math.abs(meFixture.getBody().getLocalVector(contact.getWorldManifold().getNormal()).y) > 0.2f) {
                        changeState(deathState);
                    }
                }
            }
        }
    }

    @Override
    public void onBeginContact(Contact contact, Fixture contactedFixture, Fixture me) {
    }
}
