package com.taltavik.player.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.d.switches.GameAction;
import com.taltavik.d.switches.RecordingSwitch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.GreyLightArea;
import com.taltavik.gameobject.PlayerTrigger;
import com.taltavik.levelselect.MessageBanner;
import com.taltavik.gameplay.BoundingBoxAnimator;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Platform;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.Scene;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.gameplay.UserData;
import com.taltavik.laser.Snail;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;

import java.util.Iterator;

/**
 * Base class for a summonable actor.
 *
 * <p>Keeps a Box2D body, an animation and a state machine in sync, handles input and summoning,
 * and can record its frames and replay them.</p>
 */
public abstract class GameActor extends PhysicsEntity {

    ///////////////////////////////////////////
    ////// /////   State Surface	///	 	//////
    ///////////////////////////////////////////
    public SurfaceProbe
        airState,
        walkState,
        standState;
    public DeathState   deathState;
    public StunState    stunState;

    ///////////////////////////////////////////
    ///// ///// Visual Geometry 	//// //////
    ///////////////////////////////////////////


    /** Axis-aligned hit-region synchronised to the world every frame. */
    public Rectangle    worldSync;
    /** Encapsulates the sprite animation used to render this actor. */
    public Scene        animator;
    /** Textures applied to the actor's regions while recording and otherwise. */
    public Texture      flashTexture,
                        normalTexture;
    /** Camera node attached to this actor. */
    private CamNode     eventListener;

    ///////////////////////////////////////////
    /////// // Physics / Collision 	/////// //
    ///////////////////////////////////////////
    /** Fixture currently in contact with the world. */
    public Fixture            contactFixture;
    /**
     * Contact currently touching the actor; null when there is none.
     * Its friction is updated in effectiveFriction().
     */
    public Contact            activeContact;
    /**
     * Box2D body of this actor.
     */
    public Body               physicsBody;
    /** Frames since the last contact. */
    public float                airTime;

    ///////////////////////////////////////////
    ////// // // Movement State 	// // //////
    ///////////////////////////////////////////
    /** Last action accepted by performAction(). */
    public int                  lastAction;

    ///////////////////////////////////////////
    /////// // Spatial Coordinates  //// //////
    ///////////////////////////////////////////
    public Vector2              bodyPosition,
                                bodyVelocity;
    public Position             anchorOffset;

    ///////////////////////////////////////////
    /////  // Actor Overlays / Gates //// /////
    ///////////////////////////////////////////
    /** Value restored into anchorOffset when the actor dies. */
    public Position             spawnPoint;
    /** Indicator whose image shows whether the actor is recording, replaying or idle. */
    public RecordingSwitch      effectHandler;
    /** While set, input is ignored; the stun state ends once it is cleared. */
    public PlayerTrigger        tempBlocker;
    /** In-flight transition action that gates player input. */
    public GreyLightArea        pendingAction;

    ///////////////////////////////////////////
    ////// // // Spawn State		// // //////
    ///////////////////////////////////////////
    protected boolean[]         stateFlags;
    /** Required for input; see isInputEnabled() and isActionReady(). */
    protected boolean           isGrounded;

    ///////////////////////////////////////////
    ///////   State Blend Tracking       ///////
    ///////////////////////////////////////////
    /** Position blended from while blendProgress is below 1. */
    public Position             previousPosition;
    /**
     * Normalised blend progress [0, 1].
     * 0 = entirely from previousPosition, 1 = entirely from the current state's position.
     * Incremented by 0.1 each frame in updateFrame().
     */
    public float              blendProgress;
    float                       grabOffsetX,
                                grabOffsetY;

    protected SoundEffect       soundControl;
    /** Frame-indexed state-history collection used for record-and-replay. */
    protected ActionQueue<ActionRecord>       actionQueue;
    /** Whether actions are currently being captured to the history buffer, or being replayed. */
    public boolean              isRecording,
                                isReplaying;
    /** Next frame index within the actionQueue awaiting restore (replay mode only). */
    protected int               actionIndex;
    /** Total frames recorded so far during the current recording. */
    protected int               frameCounter,
                                maxFrames = Integer.MAX_VALUE;
    /** Position captured when recording starts; replay rewinds to it. */
    protected float             rewindX,
                                rewindY;

    ///////////////////////////////////////////
    ////// // // Current State 	/////
    ///////////////////////////////////////////
    public SurfaceProbe
        currentState;

    public float                aimX        = 0,
                                aimY        = 0;

    /** Scratch position reused for drawing and blending. */
    private Position            interpolatedPosition = new Position();

    public Player player;
    public boolean hasStarted;
    protected Filter collisionFilter;

    private ActorInputHandler inputHandler;
    public ScaledBounds spawnSnapshot;

    public ActionRecord historyHead;
    public Position summonPosition;
    public float summonTime;




    static void log(String message){
        Logger.log(message + "");
    }




    ///////////////////////////////////////////
    ///////   Initialisation                /////
    ///////////////////////////////////////////
    /**
     * Constructor to be called by inheriting class
     * @param player
     */
    public GameActor(Player player){


        this.player = player;

        this.position       = new Position(player.position);
        this.offset         = new Position();
        this.isDead         = true;
        this.isPaused       = true;
        this.hasStarted     = false;

        // collision filter: category 64, mask 2


        this.collisionFilter            = new Filter();
        this.collisionFilter.categoryBits    = 64;
        this.collisionFilter.maskBits   = 2;


        this.inputHandler = new ActorInputHandler(this);
        this.spawnSnapshot = new ScaledBounds(0, 0, 0, 0);
        this.historyHead = null;



    }



    /**
     * Applies a force to the centre of the body.
     */
    @Override
    public void applyForce(float x, float y){
        this.physicsBody.applyForceToCenter(x, y, true);
    }


    @Override
    public void onAnimationEvent(int eventId) {
        this.currentState.onAnimationEvent(eventId);
    }

    @Override
    public void onMessage(int command, float x, String obj) {
        if( !this.inputHandler.handleInput(command, x, obj))
            this.currentState.onMessage(command, x, obj);

    }

    /**
     * Sets the actor's animation.
     *
     */
    public void setAnimation(int animId,boolean inTransition, int priority ){

        this.animator.handle(animId, inTransition, priority);
    }

    @Override
    public void draw(PolygonSpriteBatch renderer, Position offset) {
        // core rendering method

        this.interpolatedPosition.set(offset.x - anchorOffset.x, offset.y - anchorOffset.y);

        ActorRenderer.draw(renderer, this.animator.view.skeleton, this.interpolatedPosition);

        this.currentState.render(renderer, offset);



    }



    public void onPartnerEvent(GameActor actor, boolean released) {

        if(isRecording)
            startReplay();

    }


    public void changeState(SurfaceProbe state){
        log("changeState : " + state.name);

        if(isReplaying){
            return;
        }

        if(this.currentState == null){
            state.interactWith(null);
            this.currentState = state;
        }
        else if(this.currentState.stateId != state.stateId) {
            boolean allowed = this.currentState.onOverlap(state);
            if(allowed) {
                state.interactWith(this.currentState);
                this.currentState = state;
            }
        }
    }

    public void animateVisibility(CamNode node){
        this.eventListener = node;
    }





    /**
     * Summons the actor at the given position, or re-activates it in place when not forced.
     */
    public boolean trySpawnAt(float spawn_x, float spawn_y, boolean force_summon){
        // summon logic

        // gate & validate
        if(force_summon) {

            if( this.pendingAction != null )
                return false;

            this.changeState((this instanceof Snail)? this.standState : this.airState);

            this.translate(spawn_x, spawn_y);

            CameraManager.setLevel(this, true);

            this.animateVisibility( this.player.getActivePetState() );


            this.onActivate();

            this.rotation = 0;
        }
        else {
            // a pending action that has not finished blocks the summon


            if( this.pendingAction != null  &&  !this.pendingAction.finished )
                return false;

            if(this.getEventListener() == null) {
                this.animateVisibility( this.player.getActivePetState() );
                CameraManager.applyBounds(this.spawnSnapshot);
            }
        }


        ///////////////////////////////
        // // //  common settings
        CameraManager.setLevel(this, true);


        //////////////////////////////////////////
        /////// // leave replay mode
        if(this.isReplaying) {

            // snapshot
            Position start_pos = new Position(this.position);


            this.resetToStart();
            this.recordAim(0, 0);

            if(force_summon) {
                this.translate(start_pos.x, start_pos.y);
            }
        }

        this.isReplaying    = false;
        this.isRecording    = false;
        this.actionQueue    = null;


        for(TextureRegion surface : this.animator.view.atlas.getRegions()) {
            surface.setTexture(this.normalTexture);
        }

        if(this.effectHandler != null) this.effectHandler.currentImage = this.effectHandler.offImage;
        this.effectHandler = null;

        this.hasStarted = true;

        this.fixtures.get(0).setFilterData(ActorUtil.defaultFilter);
        if(force_summon)
            this.soundControl.setEnabled(false);


        return true;
    }




    protected boolean isSpawnClear(Position pos) {
        // Platforms
        Iterator platforms = this.player.gameContext.platforms.iterator();
        while (platforms.hasNext()) {
            if (((Platform) platforms.next()).containsPoint(pos.x, pos.y)) return false;
        }

        // Triggers
        Iterator hazards = this.player.gameContext.triggers.iterator();
        while (hazards.hasNext()) {
            PlayerTrigger hazard = (PlayerTrigger) hazards.next();
            if ( hazard.minX < pos.x && hazard.maxX > pos.x
                    && hazard.minY < pos.y && hazard.maxY > pos.y) {

                return false;
            }
        }

        Array<Fixture> fixtureList = new Array<>();
        this.player.gameContext.physicsWorld.getFixtures(fixtureList);

        // probe the spawn point and a point 40 units to its left
        Vector2 startWorld = new Vector2((pos.x - 40.0f ) * 0.01f, pos.y * 0.01f);
        Vector2 endWorld = new Vector2(pos.x * 0.01f, pos.y * 0.01f);

        for (Fixture fixture : fixtureList) {
            if (fixture.getType() != Shape.Type.Polygon) continue;

            Filter filter1 = fixture.getFilterData();
            // polygons with any category bit besides 0x41 block the spawn
            if ((filter1.categoryBits & ~0x41) != 0) {
                if (fixture.testPoint(startWorld) || fixture.testPoint(endWorld)) {
                    return false;
                }
            }
        }

        return true;
    }


    @Override
    public boolean applyAction(GameAction action) {
        if(action.params.has("Player")) {
            String value = action.params.optString("Player");
            if(value.equals("")) {
                this.changeState(this.deathState);
                return true;
            }
            else if(value.equals("shock")) {
                if(this.deathState != null)
                    this.changeState(this.deathState);
            }
        }
        else if(action.params.has("record")) {
            this.startRecording();
            return true;
        }
        else if(action.params.has("physics")) {
            if(action.params.optString("physics").equals("crushed")) {
                if(this.deathState != null)
                    this.changeState(this.deathState);
            }
        }


        return super.applyAction(action);
    }

    /**
     * Keeps contactFixture and activeContact on the surface the actor stands on. Box2D's normal
     * points from fixture A to fixture B, and y grows downward.
     */
    @Override
    public void onBeginContact(Contact contact, Fixture own, Fixture other) {
        if (other.isSensor()) {
            return;
        }
        float sign = (contact.getFixtureA() == own) ? 1.0f : -1.0f;
        if (contact.getWorldManifold().getNormal().y * sign > 0.5f) {
            this.contactFixture = other;
            this.activeContact = contact;
        }
    }

    @Override
    public void onEndContact(Contact contact, Fixture own, Fixture other) {
        if (other == this.contactFixture) {
            this.contactFixture = null;
            this.activeContact = null;
        }
    }

    @Override
    public float effectiveFriction(float friction) {
        float returnValue =  super.effectiveFriction(friction);
        if(this.activeContact != null) {
            this.activeContact.setFriction(returnValue);
        }
        return returnValue;
    }

    @Override
    public void update() { }

    public abstract void updateBehaviour(float diff);

///////////////////////////////////////////////////////////////////////

    @Override
    public boolean isOnGround() {
        return this.activeContact != null;
    }

    ///////////////////////////////////

    public boolean performAction(int command){
        boolean input_claimed = true;

        if( this.currentState.canEnterState(command) )
            this.lastAction = command;

        else switch(command){
            case 2:
                if(this.airState != null ) {
                    aimX = -1;
                    setFacing(-1);
                    this.airState.active = true;
                    this.changeState(this.airState);
                    aimX = 0;
                    this.lastAction = command;
                }

                break;

            case 3:
                if(this.airState != null ) {
                    aimX = 1;
                    setFacing(1);
                    this.airState.active = true;
                    this.changeState(this.airState);
                    aimX = 0;
                    this.lastAction = command;
                }

                break;

            case 4:

                break;

            case 1:
                if(this.airState != null ){
                    airState.active = true;
                    this.changeState(this.airState);
                    this.lastAction = command;
                }

                break;

            case 5:

                break;

            default:
                input_claimed = false;
        }

        return input_claimed;
    }


    /**
     * @param x the x value to set
     * @param y the y value to set
     */
    @Override
    public void translate(float x, float y) {
        position.x   = x;
        position.y   = y;

        this.physicsBody.setTransform(x * 0.01f  ,  0.01f * y, 0.0f);

        this.physicsBody.setLinearVelocity(0, 0);
        this.physicsBody.setAwake(true);

        this.worldSync.setPosition(position.x, position.y);
        this.onPause();
    }




    public void setFacing(int direction){
        this.state = direction;
        this.animator.view.skeleton.setFlipX(direction < 0 );
    }





    public boolean trySummonNear(GameActor source, boolean force_summon){
        // summon logic

        this.isReplaying = false;


        // gate & validate: try in front of the player, then behind
        if(force_summon){


            if(this.pendingAction != null)
                return false;

            Position targetPos = new Position(this.player.position.x + (this.player.state * 80), this.player.position.y);
            if(!this.isSpawnClear(targetPos)){
                targetPos.set(this.player.position.x - (this.player.state * 80), this.player.position.y);
                if(!this.isSpawnClear(targetPos)){
                    MessageBanner.show("Can not summon " + this.name + " here");
                    return false;
                }
            }

            this.changeState((this instanceof Snail)? this.standState : this.airState);

            this.translate(targetPos.x, targetPos.y);

            CameraManager.setLevel(this, true);


            this.animateVisibility( this.player.getActivePetState() );


            this.onActivate();


            this.rotation = 0;
        }
        else {
            // a pending action that has not finished blocks the summon

            if(this.pendingAction != null  &&  !this.pendingAction.finished)
                return false;

            if(this.getEventListener() == null) {
                this.animateVisibility( this.player.getActivePetState() );
                CameraManager.applyBounds(this.spawnSnapshot);
            }
        }


        ///////////////////////////////
        // // //  common settings

        CameraManager.setLevel(this, true);


        //////////////////////////////////////////
        /////// // leave replay mode
        if(this.isReplaying) {

            // snapshot
            Position start_pos = new Position(this.position);


            this.resetToStart();
            this.recordAim(0, 0);

            if(force_summon) {
                this.translate(start_pos.x, start_pos.y);
            }
        }

        this.isReplaying    = false;
        this.isRecording    = false;
        this.actionQueue    = null;


        for(TextureRegion surface : this.animator.view.atlas.getRegions()) {
            surface.setTexture(this.normalTexture);
        }

        if(this.effectHandler != null) this.effectHandler.currentImage = this.effectHandler.offImage;
        this.effectHandler = null;

        this.hasStarted = true;

        this.fixtures.get(0).setFilterData(ActorUtil.defaultFilter);

        if(force_summon)
            this.soundControl.setEnabled(false);

        return true;
    }




    ////////////////////////////////////////////////////////////
    public boolean recordAim(float aim_x, float aim_y){
        boolean input_claimed = false;

        if(this.tempBlocker != null && !this.isRecording) {
            input_claimed = true;
        }
        else {

            if(this.isRecording) {

                this.frameCounter++;

                if(this.isRecording && this.frameCounter > this.maxFrames){
                    this.player.summonPet(null, false);
                    return input_claimed;
                }

                ActionRecord snapshot = null;

                if (this.historyHead == null) {
                    snapshot = new ActionRecord(this, null);
                    this.historyHead = snapshot;
                }
                else {


                    snapshot = new ActionRecord(this, this.historyHead);
                    if(snapshot.diff != null)
                        this.historyHead = snapshot;
                }


                snapshot.aimX = aim_x;
                snapshot.aimY = aim_y;

                this.actionQueue.add(snapshot);

            }

            Position aim = this.currentState.clampVelocity(aim_x, aim_y);
            this.aimX    = aim.x;
            this.aimY    = aim.y;


            input_claimed = true;
        }

        return input_claimed;
    }


    public boolean recordAction(int action) {
        boolean input_claimed = false;

        if (this.tempBlocker != null && !this.isRecording) {
            input_claimed = true;
        }
        else if (performAction(action)) {


            if (this.isRecording) {
                this.frameCounter++;

                if (this.isRecording && this.frameCounter > this.maxFrames) {
                    this.player.summonPet(null, false);
                    return input_claimed;
                }

                ActionRecord snapshot = null;

                if (this.historyHead == null) {
                    snapshot = new ActionRecord(this, null);
                    this.historyHead = snapshot;


                } else {


                    snapshot = new ActionRecord(this, this.historyHead);
                    if(snapshot.diff != null)
                        this.historyHead = snapshot;
                }


                snapshot.action  = action;
                this.actionQueue.add(snapshot);
            }

            input_claimed = true;
        }


        return input_claimed;
    }



    @Override
    public Position getPosition(){
        Position currentPos = this.currentState.getPosition();

        if(this.blendProgress < 1.0f){
            this.interpolatedPosition.x =
            GeometryUtils.lerp( this.previousPosition.x,
                                 currentPos.x,
                                 this.blendProgress);

            this.interpolatedPosition.y =
            GeometryUtils.lerp( this.previousPosition.y,
                                 currentPos.y,
                                 this.blendProgress);

            currentPos = this.interpolatedPosition;
        }

        return currentPos;
    }

    @Override
    public void onPause(){
        this.minX = this.worldSync.left;
        this.maxX = this.worldSync.right;
        this.minY = this.worldSync.top;
        this.maxY = this.worldSync.bottom;
    }

    @Override
    public void reset(){
        super.reset();

        // clean up replay
        if(this.actionQueue != null){
            this.resetToStart();
            this.isReplaying = false;
            this.isRecording = false;
            this.actionQueue = null;
        }

        for(TextureRegion surface : this.animator.view.atlas.getRegions()) {
            surface.setTexture(this.normalTexture);
        }

        this.currentState.onOverlap(this.deathState);
        this.currentState = null;

        this.aimX = 0;
        this.aimY = 0;

        this.changeState(this.standState);
        this.translate(this.player.position.x, this.player.position.y);
        this.onActivate();
    }

    /**
     * Advances all systems by one tick: animation → history write/read →
     * Box2D body sync → state machine update.
     */
    public void updateFrame() {

        if(!this.hasStarted) {
            this.recordAim(0,0);
        }

        // 1. Advance the animation.
        this.animator.update();

        // 2. Record a snapshot of this frame while recording.
        if(this.isRecording) {

            this.frameCounter++;

            if(this.isRecording && this.frameCounter > this.maxFrames){
                this.player.summonPet(null, false);
                return;
            }



            ActionRecord snapshot = null;

            if(this.historyHead == null){
                snapshot = new ActionRecord(this, null);
                this.historyHead = snapshot;
            }
            else {

                snapshot = new ActionRecord(this, this.historyHead);

                if(snapshot.diff != null)
                    this.historyHead = snapshot;
            }


            //////////////////////////////////
            // save the action for the given frame
            this.actionQueue.add(snapshot);
        }


        if(this.isReplaying) {
            // 3. Replay the next recorded frame.
            this.restoreRecordedState();
        }


        // 4. Sync world-space AABB to the body position.
        this.syncPhysicsToWorld();


        // 5. Update contact state.
        this.updateGroundState();

        // face the aim direction while standing or in contact
        if(this.aimX != 0 && (this.currentState == this.standState  || this.currentState == this.walkState) )
            setFacing( (this.aimX < 0 )? -1:1 );

        // 6. Update the current state.
        this.currentState.update();



        /////////////////////////////////////////
        // interpolate for the blend
        if(this.blendProgress < 1){
            blendProgress += 0.1f;
            blendProgress = (blendProgress >  1)? 1: blendProgress;
        }


    }


    /////////////////

    /**
     * Switches to walkState while a fixture touches the actor, and to
     * airState after more than 20 frames without contact.
     */
    protected void updateGroundState() {

        if (this.contactFixture != null) {
            if (this.currentState != standState && currentState != walkState) {
                this.changeState(this.walkState);
            }
            this.airTime = 0;
        }
        else {
            this.airTime += 1;
            if (airTime > 20 && this.currentState != this.airState) {
                this.airState.active = false;
                this.changeState(this.airState);
            }
        }
    }

    /**
     * Copies position and velocity from physicsBody (scaled by 100) into
     * position and offset, and updates worldSync.
     */
    protected void syncPhysicsToWorld() {
        this.bodyPosition = this.physicsBody.getPosition();
        this.bodyVelocity = this.physicsBody.getLinearVelocity();

        this.offset.x = this.bodyVelocity.x * 100.0f;
        this.offset.y = this.bodyVelocity.y * 100.0f;

        this.position.x = this.bodyPosition.x * 100.0f;
        this.position.y = this.bodyPosition.y * 100.0f;
        this.worldSync.setPosition(this.position.x, this.position.y);
        this.onPause();
    }

    ///////////////////

    /**
     * Starts the record phase from the current world position.
     * Tints the sprite and swaps the effect overlay to "record" mode.
     */
    public void startRecording() {
        this.frameCounter = 0;
        if(this.actionQueue != null){
            this.actionQueue.clear();
        }
        else{
            this.actionQueue = new ActionQueue<ActionRecord>();
        }

        this.isRecording = true;
        this.isReplaying = false;
        this.historyHead = null;


        // Anchor the replay rewind point to the current position
        this.rewindX            = this.position.x;
        this.rewindY            = this.position.y;

        // Visual feedback: tint sprite and swap effect overlay
        for(TextureRegion surface: this.animator.view.atlas.getRegions()) {
            surface.setTexture(this.flashTexture);
        }

        if(this.effectHandler   != null){ this.effectHandler.currentImage = this.effectHandler.recordImage; }

        this.grabOffsetX = 0;
        this.grabOffsetY = 0;

    }

    ////

    /**
     * Flushes the live action stream, transitions to replay mode, rewinds to
     * the anchor point, and sets the replay visual effect.
     */
    public void startReplay(){
        this.recordAim(0,0);
        this.isRecording        = false;
        this.isReplaying        = false;

        this.resetToStart();

        this.isReplaying        = true;
        this.historyHead        = null;

        if(this.effectHandler != null) this.effectHandler.currentImage = this.effectHandler.playImage;

        this.grabOffsetX = 0;
        this.grabOffsetY = 0;
    }

    /** Switches to airState and moves the actor back to the replay anchor. */
    protected void resetToStart(){

        this.changeState(this.airState);
        this.translate(this.rewindX, this.rewindY);




        this.actionIndex            = 0;
        this.frameCounter           = 0;

    }


    ////
    public abstract void onActivate();

    ////

    /**
     * Retrieves one ActionRecord per frame and restores body + animation state.
     * When the queue is exhausted the actor rewinds to the start first.
     */
    private void restoreRecordedState() {
        if (this.actionIndex >= this.actionQueue.size()) this.resetToStart();
        ActionRecord answer = this.actionQueue.get(this.actionIndex);

        float value1 = answer.position.x, value2 = answer.position.y;

        this.grabOffsetX = value1;
        this.grabOffsetY = value2;


        // offsets for states that hold onto pipes or walls
        if(answer.stateName.equals("RatStateGrabPipe") && answer.position != null ){
            if(answer.rotation == 0){
                if(answer.scene.view.skeleton.getFlipY()){
                    value2 = answer.position.y - 40;
                }
                else{
                    value2 = answer.position.y + 10;
                }
            }
            else if( answer.rotation == 90 || answer.rotation == -90 || answer.rotation == 270 || answer.rotation == -270){
                if(!answer.scene.view.skeleton.getFlipX()){
                    value1 = answer.position.x  - 20;
                }
                else{
                    value1 = answer.position.x  + 20;
                }
            }


        }
        else if(answer.stateName.equals("CatStateStickWall") && answer.position != null){
            if(answer.scene.view.skeleton.getFlipY()){
                value1 = answer.position.x - 20;
            }
            if(!answer.scene.view.skeleton.getFlipX()){
                value1 = answer.position.x + 20;
            }

        }


        this.translate(value1, value2);
        this.animator = answer.scene;
        animator.handle(answer.animationId, false, answer.loopCount);
        animator.view.skeleton.setFlipX(answer.flipX);
        animator.view.skeleton.setFlipY(answer.flipY);
        this.rotation = answer.rotation;
        this.actionIndex++;

    }


    public boolean isInputEnabled() {
        return this.isGrounded && this.pendingAction == null;
    }

    public boolean isActionReady() {
        return this.isGrounded && (this.pendingAction == null || this.pendingAction.finished);
    }

    public CamNode getEventListener() {
        return this.eventListener;
    }

    /**
     * Builds the actor's Box2D body in an area: one box of worldSync's size at the actor's
     * position, registered as its only fixture, with the collision filter of a pet that has not
     * been summoned. Snail builds its segmented body instead.
     */
    public void buildBody(GameContext stage) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.fixedRotation = true;
        bodyDef.allowSleep = false;
        bodyDef.position.set(this.position.x * 0.01f, this.position.y * 0.01f);
        this.physicsBody = stage.physicsWorld.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(this.worldSync.getWidth() * 0.005f, this.worldSync.getHeight() * 0.005f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.3f;
        fixtureDef.friction = 0.2f;
        fixtureDef.filter.categoryBits = this.collisionFilter.categoryBits;
        fixtureDef.filter.maskBits = this.collisionFilter.maskBits;
        Fixture fixture = this.physicsBody.createFixture(fixtureDef);
        shape.dispose();
        UserData data = new UserData(this.name);
        data.parent = this;
        this.physicsBody.setUserData(data);
        fixture.setUserData(data);
        this.fixtures.clear();
        this.addFixture(fixture);
        this.body = this.physicsBody;
        this.contactFixture = null;
        this.activeContact = null;
    }

    /**
     * Loads folder/skeleton.atlas and folder/skeleton.skel and builds the animator, as Player and
     * Snail do: the atlas is made on the main thread while this thread waits. The atlas page is
     * the normal texture; a red-tinted copy of it is the texture shown while recording.
     */
    protected void loadSkeleton(final String folder) {
        final TextureAtlas[] atlas = new TextureAtlas[1];
        GeometryUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                atlas[0] = new TextureAtlas(Gdx.files.internal(folder + "/skeleton.atlas"));
                normalTexture = atlas[0].getRegions().first().getTexture();
                flashTexture = tintedCopy(normalTexture);
            }
        });
        while (flashTexture == null) {
            AnimRegistry.sleep(100);
        }
        SkeletonBinary binary = new SkeletonBinary(atlas[0]);
        binary.setScale(0.25f);
        SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal(folder + "/skeleton.skel"));
        this.animator = new BoundingBoxAnimator(this, new ActorRenderer(this, atlas[0], skeletonData));
        this.anchorOffset = new Position(0, 0);
        this.spawnPoint = new Position(this.anchorOffset);
    }

    private static Texture tintedCopy(Texture texture) {
        TextureData data = texture.getTextureData();
        if (!data.isPrepared()) {
            data.prepare();
        }
        Pixmap source = data.consumePixmap();
        Pixmap tinted = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        Color color = new Color();
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                Color.rgba8888ToColor(color, source.getPixel(x, y));
                color.set(Math.min(1.0f, color.r + 0.4f), color.g * 0.6f, color.b * 0.6f, color.a);
                tinted.drawPixel(x, y, Color.rgba8888(color));
            }
        }
        if (data.disposePixmap()) {
            source.dispose();
        }
        Texture copy = new Texture(tinted);
        tinted.dispose();
        return copy;
    }

}
