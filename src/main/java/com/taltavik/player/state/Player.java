/*
 * Drives the playable character, which is a Box2D dynamic body with a box fixture and a circular
 * sensor above it, a skeletal animation, a set of reusable state objects of which one is current,
 * and three pets that can take over control. Input arrives through handleKeyDown, handleKeyUp,
 * performAction and applyAction, which set inputX and inputY or switch states and pets. Each tick,
 * updatePhysicsStep copies the body into position and picks ground, slide or air states from the
 * contact fields that onBeginContact and onEndContact maintain. It then updates the current state
 * and each pet. changeState is the gate for every state switch, and summonPet hands control and
 * camera bounds between the player and a pet. Key cards, checkpoints and ratings persist through
 * GamePrefs, and analytics events carry the player's converted position.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.engine.ActorRenderer;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.ListWrapper;
import com.taltavik.engine.PurchaseCallback;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.StoreManager;
import com.taltavik.gameplay.BoundingBoxAnimator;
import com.taltavik.gameplay.GameObject;
import com.taltavik.gameplay.GeometryUtils;
import com.taltavik.gameplay.PhysicsEntity;
import com.taltavik.gameplay.Position;
import com.taltavik.gameplay.Rectangle;
import com.taltavik.gameplay.Scene;
import com.taltavik.gameplay.ScaledBounds;
import com.taltavik.gameplay.UserData;
import com.taltavik.analytics.MobileAnalytics;
import com.taltavik.log.Logger;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelselect.PlayerDeathScreen;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.gameobject.entities.chain.Chain;
import com.taltavik.touch.CharacterSwitchHud;
import com.taltavik.gameobject.player.cat.CatPet;
import com.taltavik.snail.states.RatPet;
import com.taltavik.laser.Snail;
import com.taltavik.d.switches.GameAction;
import com.taltavik.d.switches.InteractableSwitch;
import com.taltavik.hazards.CollidableEntity;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventBundle;

import java.util.Iterator;

public class Player extends PhysicsEntity {
    /**
     * Id of the last action performAction accepted, whether the current state took it through
     * canEnterState or the player switched state for it.
     */
    public int currentStateId;
    /**
     * Set true by the "crawl" state action and false by "idle"; it stays set even when the crawl
     * state could not be entered.
     */
    public boolean crawling;
    public int idleFlag;
    /**
     * Horizontal input, copied into the current state's tempVector each tick while no pet is
     * active. Keys set it to -1, 0 or 1, scaled to 0.3 while key 172 is held; the joystick action
     * can store any parsed float.
     */
    public float inputX = 0.0f;
    /**
     * Vertical input, handled like inputX; key 114 gives 1 and key 115 gives -1.
     */
    public float inputY = 0.0f;
    /**
     * Pet that currently receives input and camera focus, or null while the player is controlled;
     * only summonPet and reset change it.
     */
    public GameActor activePet;
    /**
     * Camera source position recorded by summonPet when control comes back to the player inside
     * camera bounds, with summonTime restarted at zero.
     */
    public Position summonPosition;
    public float summonTime;
    public RatPet ratPet;
    public CatPet catPet;
    public Snail snailPet;
    /**
     * Same Box2D body as the inherited body field; attachToContext assigns both together.
     */
    public Body body2;
    /**
     * Solid box fixture whose density updateBody changes; trackContact counts only contacts on
     * this fixture or the sensor.
     */
    public Fixture bodyFixture;
    /**
     * Circle fixture at the top of the body; a fast hit on it in onBeginContact kills the player.
     */
    public Fixture sensorFixture;
    /**
     * Skeleton animator built in loadSkeleton; updatePhysicsStep advances it once per tick and
     * stepAnimation can advance it further.
     */
    public Scene animator;
    /**
     * Current state; only changeState and reset assign it, and most per-tick behaviour, input
     * clamping and rendering go through it.
     */
    public SurfaceProbe currentState;
    public IdleState idleState;
    public PushPullState pushPullState;
    EdgeGrabState edgeGrabState;
    public SmallStepState smallStepState;
    LadderState ladderState;
    public SlideState slideState;
    PlayerDeathState deadState;
    ShockState shockState;
    DuckState crawlState;
    public LeverSwitchState leverState;
    public PetRideState petRideState;

    JumpState airJumpState;
    /**
     * Body position and velocity in metres, refreshed by syncBodyToPosition; respawnAt reapplies
     * them to the body in the new world.
     */
    public Vector2 bodyPosition;
    public Vector2 bodyVelocity;
    float fixtureValue;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    /**
     * Latest contact whose normal marks the other fixture as ground under the player, with
     * contactFixture as that fixture. effectiveFriction writes into this contact, and a null
     * contactFixture means no ground.
     */
    public Contact contact;
    public Fixture contactFixture;
    /**
     * Fixture of a wall beside the player, with wallNormal giving its side; onEndContact clears
     * both when that same fixture separates.
     */
    public Fixture sideFixture;
    /**
     * Ticks spent without a ground contact; after 20 the player leaves the ground states.
     */
    public float groundTimer;
    public ActorUtil level;
    WalkState walkState;
    HangState hangState;
    private boolean fastMode = false;
    private boolean dashRequested = false;
    private boolean crouchInput = false;
    private String keyCardMessage = "";
    /**
     * Volatile because the runnable writes it on the main thread while the thread running
     * loadSkeleton polls it.
     */
    volatile boolean atlasLoaded = false;
    /**
     * glowAlpha moves between 0 and 255 by glowStep on each drawScreenFilters call, and glowStep
     * flips sign at either end.
     */
    private float glowStep = 15.0f;
    private float glowAlpha = 0.0f;
    /**
     * Where reset puts the player; it starts at the spawn position and moves when a "resetPoint"
     * action fires.
     */
    public Position respawnPoint;
    Position moveInput;
    /**
     * Boxes of 32 by 100 and 66 by 175 units that follow position in syncBodyToPosition; onPause
     * copies the wide box's edges into minX to maxY.
     */
    public Rectangle narrowBox;
    public Rectangle wideBox;

    public GameContext gameContext;
    BodyDef bodyDef;
    FixtureDef bodyFixtureDef;
    FixtureDef sensorFixtureDef;
    public FootstepSounds footsteps;
    /**
     * Draw order of the player and the three pets, filled by setActiveEntities; draw reads exactly
     * its first four entries.
     */
    private ListWrapper<PhysicsEntity> activeEntities;
    /**
     * Collidable entities overlapping the player, rebuilt every tick by refreshChainContacts.
     */
    ListWrapper<CollidableEntity> nearbyObjects;
    /**
     * Checkpoints already reported, so logCheckpointEvent sends "CheckPointReached" once per
     * checkpoint for this player.
     */
    private EventBundle checkpointEvents;
    public ScaledBounds scaledBounds;
    /**
     * While above zero, updatePhysicsStep only counts it down and skips the rest of the tick.
     */
    private int pauseFrames;
    private Slot[] jointSlots;
    TextureAtlas skeletonAtlas;
    private Sprite bracketFilter;
    private Sprite icoFilter;
    private boolean grounded;
    /**
     * Camera node kept while no pet is active; getActivePetState returns it in that case.
     */
    private CamNode pendingPetAction;
    /**
     * Key cards owned, saved to the "unlock_key_card" preference whenever it changes;
     * spendKeyCards never lowers the value 999.
     */
    private int keyCardCount;
    /**
     * Offset subtracted from the view when drawing the skeleton. updateFacingDirection sets it per
     * animation, and reset restores (0, 50).
     */
    private Position cameraOffset;
    public boolean canInteract;
    public int ledgeGrabCooldown;
    public Position hangAnchor;
    public boolean noClip;
    public Vector2 wallNormal;
    public boolean alive = true;

    /**
     * Call order matters here. attachToContext needs the body and fixture definitions built above,
     * and loadSkeleton blocks until the atlas is loaded. The state objects exist before the pets,
     * and setActiveEntities needs the pets. changeState(idleState) runs while currentState is
     * still null, so it takes the unconditional first branch.
     */
    public Player(GameContext gameContext, float xPos, float yPos) {
        typeId = 1;
        this.name = "Player";
        position = new Position(xPos, yPos);
        this.respawnPoint = new Position(position);
        offset = new Position(0.0f, 0.0f);
        moveInput = new Position();
        this.narrowBox = new Rectangle(position.x, position.y, 32.0f, 100.0f);
        this.wideBox = new Rectangle(position.x, position.y, 66.0f, 175.0f);
        this.gameContext = gameContext;
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.active = true;
        bodyDef.allowSleep = false;
        bodyDef.angle = 0.0f;
        bodyDef.angularDamping = 0.0f;
        bodyDef.awake = true;
        bodyDef.bullet = false;
        bodyDef.angularVelocity = 0.0f;
        // Fixed rotation and disabled sleep keep the body upright and always simulated, so
        // velocity reads stay current.
        bodyDef.fixedRotation = true;
        bodyDef.linearDamping = 0.0f;
        bodyDef.linearVelocity.set(0.0f, 0.0f);
        // Box2D works in metres at 100 game units each, so a spawn at (250, 400) puts the body at
        // (2.5, 4.0). translate and syncBodyToPosition use the same 0.01 and 100 factors.
        bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);
        PolygonShape shapePoly = new PolygonShape();
        // Half extents of 0.16 by 0.42 m, shifted 0.08 m down, give a 32 by 84 unit box.
        shapePoly.setAsBox(0.16f, 0.42f, new Vector2(0.0f, -0.08f), 0.0f);
        CircleShape sensor = new CircleShape();
        sensor.setRadius(0.16f);
        // The 0.16 m sensor circle sits 0.34 m above the body centre, at the top of the box.
        sensor.setPosition(new Vector2(0, 0.34f));
        bodyFixtureDef = new FixtureDef();
        bodyFixtureDef.density = 0.3f;
        // Zero fixture friction leaves the per-contact friction to effectiveFriction.
        bodyFixtureDef.friction = 0.00f;
        bodyFixtureDef.shape = shapePoly;
        bodyFixtureDef.restitution = 0.0f;
        bodyFixtureDef.filter.categoryBits = ActorUtil.playerFilter.categoryBits;
        bodyFixtureDef.filter.maskBits = ActorUtil.playerFilter.maskBits;
        // Both fixtures use positive group index 1, so Box2D always lets them collide with other
        // group 1 fixtures regardless of the masks.
        bodyFixtureDef.filter.groupIndex = 1;
        sensorFixtureDef = new FixtureDef();
        sensorFixtureDef.shape = sensor;
        sensorFixtureDef.restitution = 0.0f;
        sensorFixtureDef.filter.categoryBits = ActorUtil.playerFilter.categoryBits;
        sensorFixtureDef.filter.maskBits = ActorUtil.playerFilter.maskBits;
        sensorFixtureDef.filter.groupIndex = 1;
        sensorFixtureDef.density = 0.0f;
        attachToContext(gameContext);
        loadSkeleton();
        createStateObjects();
        footsteps = new FootstepSounds(this);
        createStates();
        activeEntities = new ListWrapper<>();
        setActiveEntities(ratPet, catPet, this, snailPet);
        changeState(idleState);
        nearbyObjects = new ListWrapper<>();
        // state doubles as facing, 1 or -1, which setFacing writes and updateFacingDirection
        // reads.
        state = 1;
        checkpointEvents = new EventBundle();
        MainScreen.instance.optionsScreen = new PlayerDeathScreen(0, MainScreen.instance, this);

        scaledBounds = new ScaledBounds(0.0f, 0.0f, 0.0f, 0.0f);

        // On first launch the count becomes 999, which spendKeyCards never lowers. Otherwise a
        // stored count is reused. With no stored value the count starts at keyCardCostFor the
        // unlocked checkpoints; for example, 10 unlocked gives 20.
        if (GameManager.firstLaunch) {
            keyCardCount = 999;
            GamePrefs.putString("unlock_key_card", "999");
        } else {
            final int unlockedCheckpoints = Integer.parseInt(GamePrefs.getString("unlocked_checkpoints", "1"));
            final String cards = GamePrefs.getString("unlock_key_card", null);
            if (cards == null) {
                this.keyCardCount = keyCardCostFor(unlockedCheckpoints);
                GamePrefs.putString("unlock_key_card", "" + this.keyCardCount);
            } else {
                this.keyCardCount = Integer.parseInt(GamePrefs.getString("unlock_key_card", "" + keyCardCostFor(unlockedCheckpoints)));
                GamePrefs.putString("unlock_key_card", "" + this.keyCardCount);
            }
        }
        // Sends the control scheme event once the player is fully built.
        logGameEvent("ControlScheme");

    }

    /**
     * Switches to the air jump state unless the current state already has id 7, so a jump in
     * progress is not restarted.
     */
    private void enterAirJumpState() {
        if (currentState.stateId != 7) {
            changeState(airJumpState);
        }
    }

    /**
     * Applies each end action of a GameAction to its own target, in list order; the door dialog's
     * Later button uses it.
     */
    private void fireEndActions(GameAction action) {
        for (int i = 0; i < action.endActions.size(); i++) {
            action.endActions.get(i).target.applyAction(action.endActions.get(i));
        }
    }

    /**
     * Applies each start action to its own target, in list order; it runs when a key card door
     * opens.
     */
    private void fireStartActions(GameAction action) {
        for (int i = 0; i < action.startActions.size(); i++) {
            action.startActions.get(i).target.applyAction(action.startActions.get(i));
        }
    }

    /**
     * Reports an area event with the raw player position, the current area and the checkpoint. Any
     * exception while building or sending it is caught and only logged.
     */
    private void logTerrainEvent(String eventName) {
        try {
            final EventBundle data = new EventBundle();
            final int checkpoint = MainScreen.world.currentCheckpoint;
            data.put("PlayerPos", this.position.toString());
            data.put("CurrentArea", level.currentArea);
            data.put("checkPoint", checkpoint);
            Analytics.logEvent(eventName, data, false);
        } catch (Exception e) {
            Logger.log("Logging event failed !");
        }
    }


    /**
     * gameView is shifted by cameraOffset only for the skeleton draw and then shifted back, so the
     * state's own render and later draws see the original view. While riding a pet the skeleton is
     * not drawn.
     */
    private void drawCurrentState(PolygonSpriteBatch g, Position gameView) {

        if (currentState != petRideState) {
            gameView.x -= cameraOffset.x;
            gameView.y -= cameraOffset.y;
            ActorRenderer.draw(g, animator.view.skeleton, gameView);
            gameView.x += cameraOffset.x;
            gameView.y += cameraOffset.y;
        }

        currentState.render(g, gameView);
    }

    /**
     * Sets the footstep surface from the "terrainType" property of the body under the player. It
     * falls back to "concrete" when the body has no user data or no such property.
     */
    private void updateSurface(Fixture fixture) {
        Object obj = fixture.getBody().getUserData();
        final String surface;
        if (obj != null) {
            UserData props = (UserData) obj;
            if (props.properties != null && props.properties.containsKey("terrainType")) {
                surface = (String) props.properties.get("terrainType");
            } else {
                surface = "concrete";
            }
        } else {
            surface = "concrete";
        }
        this.footsteps.setSurface(surface);
    }

    /**
     * Creates a new body and both fixtures in the context's physics world at the current position.
     * One UserData, whose parent is this player, goes on the body and both fixtures, so contact
     * code can reach the player from any of them. respawnAt calls this again with another context.
     */
    private void attachToContext(GameContext gameContext) {
        this.level = gameContext.levelManager;
        this.bodyDef.position.set(this.position.x * 0.01f, this.position.y * 0.01f);
        this.body = this.body2 = gameContext.physicsWorld.createBody(this.bodyDef);
        this.bodyFixture = this.body2.createFixture(this.bodyFixtureDef);
        this.sensorFixture = this.body2.createFixture(this.sensorFixtureDef);
        final UserData props = new UserData("Player");
        props.parent = this;
        this.body2.setUserData(props);
        this.bodyFixture.setUserData(props);
        this.sensorFixture.setUserData(props);
        this.gameContext = gameContext;
    }

    /**
     * Starting key card count by unlocked checkpoints: 4 in the free version. Otherwise it is 5
     * above 16, 10 from 13 to 16, 15 for 11 and 12, 20 for 9 and 10, and 24 for 8 or fewer.
     */
    private int keyCardCostFor(int unlocked) {
        int cost = 10;
        if (GameManager.isFreeVersion) {
            cost = 4;
        } else if (unlocked > 16) {
            cost = 5;
        } else if (unlocked <= 12) {
            if (unlocked > 10) {
                cost = 15;
            } else if (unlocked > 8) {
                cost = 20;
            } else {
                cost = 24;
            }
        }
        return cost;
    }

    /**
     * Dialog id 101 is the one onDialogResult answers; only the free version offers a purchase
     * button, as choice 0.
     */
    private void showKeyCardDialog(final int cost) {
        if (GameManager.isFreeVersion) {
            this.keyCardMessage = "Not Enough Key Cards";
            AnimRegistry.showDialog(101, "Barren Lab", this.keyCardMessage, new String[]{"Get Now", "No"});
        } else {
            this.keyCardMessage = "Not Enough Cards!, Earn Key cards by clicking + besides Key cards icon or by watching videos from pause screen";
            AnimRegistry.showDialog(101, "Barren Lab", this.keyCardMessage, new String[]{"OK"});
        }
    }

    /**
     * Returns false and changes nothing when cost exceeds the count. Otherwise the cost is taken
     * and saved; for example, 12 cards and cost 5 leave 7.
     */
    private boolean spendKeyCards(final int cost) {
        if (cost > this.keyCardCount) {
            return false;
        }
        // 999 stands for an unlimited supply of key cards
        if (this.keyCardCount == 999) {
            return true;
        }
        this.keyCardCount -= cost;
        GamePrefs.putString("unlock_key_card", "" + this.keyCardCount);
        return true;
    }

    /**
     * Creates the three pets, adds them to the context's entities, and loads the two overlay
     * sprites used by drawScreenFilters.
     */
    private void createStates() {
        gameContext.entities.add(ratPet = new RatPet(this));
        gameContext.entities.add(catPet = new CatPet(this));
        gameContext.entities.add(snailPet = new Snail(this));
        bracketFilter = new Sprite("GUI/screenFilters/bracket.png", null);
        icoFilter = new Sprite("GUI/screenFilters/ico.png", null);
    }

    /**
     * The atlas must be created on the main thread, so this thread polls every 100 ms until the
     * runnable sets atlasLoaded. On the main thread the runnable runs at once.
     */
    private void loadSkeleton() {
        GeometryUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Player.this.skeletonAtlas = new TextureAtlas(Gdx.files.internal("player/joe/skeleton.atlas"));
                Player.this.atlasLoaded = true;
            }
        });
        // wait until the atlas has been loaded on the main thread
        while (!atlasLoaded) {
            AnimRegistry.sleep(100L);
        }
        // Bones are read at a quarter of their stored scale.
        final SkeletonBinary loader = new SkeletonBinary(skeletonAtlas);
        loader.setScale(0.25f);
        final SkeletonData skeletonData = loader.readSkeletonData(Gdx.files.internal("player/joe/skeleton.skel"));
        ActorRenderer renderer = new ActorRenderer(this, skeletonAtlas, skeletonData);
        animator = new BoundingBoxAnimator(this, renderer);
        // Same starting offset that reset restores.
        cameraOffset = new Position(0.0f, 50.0f);
        // Looks up eight skeleton slots by name.
        this.jointSlots = new Slot[]{renderer.skeleton.findSlot("shoeBack"), renderer.skeleton.findSlot("lowerLeg"), renderer.skeleton.findSlot("upperLeg"), renderer.skeleton.findSlot("pantFold"), renderer.skeleton.findSlot("toe"), renderer.skeleton.findSlot("upperHand"), renderer.skeleton.findSlot("lowerHand"), renderer.skeleton.findSlot("palm")};
    }

    /**
     * Builds one object per state, each bound to this player; later changeState calls reuse them.
     */
    private void createStateObjects() {
        idleState = new IdleState(this);
        airJumpState = new JumpState(this);
        walkState = new WalkState(this);
        hangState = new HangState(this);
        pushPullState = new PushPullState(this);
        edgeGrabState = new EdgeGrabState(this);
        ladderState = new LadderState(this);
        slideState = new SlideState(this);
        deadState = new PlayerDeathState(this);
        shockState = new ShockState(this);
        crawlState = new DuckState(this);
        leverState = new LeverSwitchState(this);
        smallStepState = new SmallStepState(this);
        petRideState = new PetRideState(this);
    }


    /**
     * Each tick empties the list and refills it with every entry of physicsBodies whose overlaps
     * test passes against the player; each entry is cast to CollidableEntity.
     */
    private void refreshChainContacts() {
        this.nearbyObjects.clear();
        final Iterator iter = this.gameContext.physicsBodies.iterator();
        while (iter.hasNext()) {
            CollidableEntity object = (CollidableEntity) iter.next();
            if (object.overlaps(this)) {
                this.nearbyObjects.add(object);
            }
        }
    }

    @Override
    public float effectiveFriction(float scalarFriction) {
        final float friction = super.effectiveFriction(scalarFriction);
        if (this.contact != null) {
            this.contact.setFriction(friction);
        }
        return friction;
    }

    /**
     * Maps a fixture to its owner. Either player fixture gives this player, and a pet fixture
     * gives that pet, checked rat, then cat, then snail. Anything else gives null.
     */
    public PhysicsEntity stateForFixture(final Fixture fixture) {
        if (fixture != this.bodyFixture && fixture != this.sensorFixture) {
            if (this.ratPet.hasFixture(fixture)) {
                return this.ratPet;
            }
            if (this.catPet.hasFixture(fixture)) {
                return this.catPet;
            }
            if (this.snailPet.hasFixture(fixture)) {
                return this.snailPet;
            }
            return null;
        }
        return this;
    }

    /**
     * Same mapping as stateForFixture, but by object identity.
     */
    public PhysicsEntity stateForObject(final GameObject object) {
        if (object != this) {
            if (object == this.ratPet) {
                return this.ratPet;
            }
            if (object == this.catPet) {
                return this.catPet;
            }
            if (object == this.snailPet) {
                return this.snailPet;
            }
            return null;
        }
        return this;
    }

    /**
     * Per-tick work happens in updatePhysicsStep instead.
     */
    @Override
    public void update() {

    }

    @Override
    public void applyForce(final float x, final float y) {
        // Force goes to the body centre and wakes the body.
        this.body2.applyForceToCenter(x, y, true);
    }

    @Override
    public void onAnimationEvent(final int e) {
        // Animation events go to the current state first, then to the active pet if there is one.
        this.currentState.onAnimationEvent(e);
        if (this.activePet != null) {
            this.activePet.onAnimationEvent(e);
        }
    }

    @Override
    public void onMessage(final int deviceId, final float pressure, final String action) {
        // The footstep handler sees the message first; when it returns true, neither the state nor
        // the pet is told.
        if (!this.footsteps.playStep(deviceId, pressure, action)) {
            this.currentState.onMessage(deviceId, pressure, action);
            if (this.activePet != null) {
                this.activePet.onMessage(deviceId, pressure, action);
            }
        }
    }

    /**
     * Answers the key card dialog, id 101: choice 0 starts the "keyCard" purchase, and any other
     * id or choice does nothing.
     */
    public void onDialogResult(final int code, final int choice) {
        if (code == 101 && choice == 0) {
            GameApp.instance.platform.purchase("keyCard");
        }
    }

    /**
     * The camera offset is recomputed only when code differs from animator.width; the animator
     * then plays code.
     */
    public void setAnimation(final int code, final boolean loop, final int priority) {
        if (this.animator.width != code) {
            this.updateFacingDirection(code);
        }
        this.animator.handle(code, loop, priority);
    }

    @Override
    public void drawDebug(final PolygonSpriteBatch g) {
        // While the rat or cat is recording, the pulsing screen overlay is drawn on top of the
        // debug output.
        super.drawDebug(g);
        if (this.ratPet.isRecording || this.catPet.isRecording) {
            drawScreenFilters(g);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, final Position gameView) {
        // Walks the first four draw-order entries. With the constructor's order of rat, cat,
        // player, snail, the background objects and the player are drawn after the rat and cat and
        // before the snail. A pet is drawn only once its hasStarted is set.
        for (int i = 0; i < 4; ++i) {
            PhysicsEntity entity = this.activeEntities.get(i);
            if (entity == this) {
                for (int c = 0; c < this.gameContext.backgroundObjects.size(); ++c) {
                    this.gameContext.backgroundObjects.get(c).draw(batch, gameView);
                }
                this.drawCurrentState(batch, gameView);
            } else if (this.ratPet.hasStarted && entity == this.ratPet) {
                this.ratPet.draw(batch, gameView);
            } else if (this.catPet.hasStarted && entity == this.catPet) {
                this.catPet.draw(batch, gameView);
            } else {
                if (!this.snailPet.hasStarted || entity != this.snailPet) {
                    continue;
                }
                this.snailPet.draw(batch, gameView);
            }
        }
    }

    @Override
    public void onBeginContact(final Contact contact, final Fixture f1, final Fixture f2) {
        this.trackContact(contact, f1, f2);
        // A hit on the head sensor while y velocity exceeds 9.5 m/s kills the player at once,
        // provided the other fixture's category bits pass the mask test. The chain check below is
        // then skipped.
        if (f1 == this.sensorFixture && this.body2.getLinearVelocity().y > 9.5f && (f2.getFilterData().categoryBits & (ActorUtil.playerFilter.maskBits | 0xFFFFFFFB)) != 0x0) {
            this.setAnimation(PlayerDeathState.animDieFront, true, 1);
            this.changeState(this.deadState);
            return;
        }

        // Touching a body whose properties hold a "chainEntity" attaches the player to that chain,
        // unless the state id is 5. The hang state is entered only if attach returned a hold.
        final Object o = f2.getBody().getUserData();
        final UserData props = (o != null) ? (UserData) o : null;
        if (props != null && props.properties != null && props.properties.containsKey("chainEntity") && this.currentState.stateId != 5) {

            final Chain link = (Chain) props.properties.get("chainEntity");
            this.hangState.currentHold = link.attach(this, f2.getBody());
            if (this.hangState.currentHold != null) {
                this.changeState(this.hangState);
            }
        }
    }

    /**
     * returning ends up true only for a non-null pet that is asked to return or has not started
     * yet; a null pet always takes the non-returning path. A returning summon needs the idle
     * state. Summoning the pet that is already active does nothing.
     */
    public void summonPet(GameActor pet, boolean returning) {
        this.inputX = 0.0f;
        this.inputY = 0.0f;
        if (pet != null && (returning || !pet.hasStarted)) {
            returning = true;
        } else {
            returning = false;
        }
        if (returning) {
            if (this.currentState != this.idleState) {
                Logger.log(pet.name + " can not be summoned right now");
                return;
            }
            if (this.activePet == pet) {
                return;
            }
        } else {
            if (this.activePet == pet) {
                return;
            }
        }
        // The camera node before the switch is compared with the one after it, so the node
        // hand-off runs only when control actually moved.
        final CamNode fromState = this.getActivePetState();
        final Position sourcePosition = CameraManager.getLevel().position;
        // The outgoing pet restores its camera bounds, drops its aim and is told which pet takes
        // over.
        if (this.activePet != null) {
            CameraManager.applyBounds(this.activePet.spawnSnapshot);
            this.activePet.recordAim(0.0f, 0.0f);
            this.activePet.onPartnerEvent(pet, returning);
        }
        // A null pet gives control back to the player. Otherwise the pet takes over only if
        // trySummonNear accepts; the player's aim and the state's tempVector are then zeroed so no
        // movement carries over.
        if (pet == null) {
            CameraManager.setLevel(this, true);
            this.activePet = null;
        } else if (pet.trySummonNear(this.activePet, returning)) {
            CameraManager.applyBounds(this.scaledBounds);
            this.updateMoveAim(0.0f, 0.0f);
            final Position modifier = this.currentState.tempVector;
            this.currentState.tempVector.y = 0.0f;
            modifier.x = 0.0f;
            this.activePet = pet;
        }
        final CamNode toState = this.getActivePetState();
        // When the node changes and a new one exists, it takes over from the old one and is left
        // inactive. When there is no new node, the active pet plays the old node's visibility
        // animation.
        if (fromState != toState) {
            if (toState != null) {
                fromState.tryRemove(toState);
                toState.activate(fromState);
                toState.active = false;
            } else if (this.activePet != null) {
                this.activePet.animateVisibility(fromState);
            }
        }
        // On a non-returning switch with the camera's level position inside the camera bounds, the
        // new controller records that position and restarts its summon timer. Outside the bounds,
        // the bounds are updated to the new controller's.
        if (!returning) {
            if (CameraManager.containsPoint(CameraManager.getLevel().position.x, CameraManager.getLevel().position.y)) {
                if (this.activePet == null) {
                    this.summonPosition = new Position(sourcePosition);
                    this.summonTime = 0f;
                } else {
                    this.activePet.summonPosition = new Position(sourcePosition);
                    this.activePet.summonTime = 0f;
                }
            } else {
                if (this.activePet == null && this.scaledBounds != null) {
                    CameraManager.updateBounds(this.scaledBounds);
                } else {
                    CameraManager.applyBounds(this.activePet.spawnSnapshot);
                    CameraManager.updateBounds(this.activePet.spawnSnapshot);
                }
            }
        }
    }

    /**
     * A null current state, on the first call or after reset, is replaced without checks.
     * Otherwise a state with the same stateId is ignored, and the current state's onOverlap
     * decides. Only when it returns true does the new state get interactWith with the old one,
     * become current and receive inputX and inputY in its tempVector.
     */
    public void changeState(final SurfaceProbe stateObject) {
        if (this.currentState == null) {
            stateObject.interactWith(null);
            this.currentState = stateObject;
        } else {
            if (this.currentState.stateId != stateObject.stateId) {
                if (this.currentState.onOverlap(stateObject)) {
                    stateObject.interactWith(this.currentState);
                    this.currentState = stateObject;
                    this.currentState.tempVector.x = this.inputX;
                    this.currentState.tempVector.y = this.inputY;
                }
            }
        }
    }

    /**
     * With no active pet the node is kept as pendingPetAction for getActivePetState; with a pet
     * active, the pet plays it at once. A null node is ignored.
     */
    public void setCamNode(final CamNode action) {
        if (action != null) {
            if (this.activePet == null) {
                this.pendingPetAction = action;
            } else {
                this.activePet.animateVisibility(action);
            }
        }
    }

    /**
     * Logs an event with the player's converted position and the world's checkpoint. For
     * "CheckPointReached" the checkpoint is first recorded in checkpointEvents, and a second
     * report for the same checkpoint returns early. Any exception is only logged.
     */
    public void logCheckpointEvent(String eventName) {
        try {
            final EventBundle data = new EventBundle();
            final int checkpoint = MainScreen.world.currentCheckpoint;
            if (eventName.equals("CheckPointReached")) {
                if (this.checkpointEvents.containsKey(checkpoint)) {
                    return;
                }
                this.checkpointEvents.put(checkpoint, "Activated");
            }
            Position convertedPosition = new Position();
            convertedPosition.x = ActorUtil.convertX(MainScreen.world.player.position.x, MainScreen.world.player.gameContext);
            convertedPosition.y = ActorUtil.convertY(MainScreen.world.player.position.y, MainScreen.world.player.gameContext);
            data.put("PlayerPos", convertedPosition.toString());
            data.put("checkPoint", checkpoint);
            Analytics.logEvent(eventName, data, false);
        } catch (Exception e) {
            Logger.log("Logging event failed !");
        }
    }

    /**
     * Replaces the draw order with the given entities in argument order; draw needs at least four
     * of them.
     */
    public void setActiveEntities(PhysicsEntity... pets) {
        this.activeEntities.clear();
        for (int i = 0; i < pets.length; ++i) {
            PhysicsEntity pet = pets[i];
            this.activeEntities.add(pet);
        }
    }

    /**
     * Handles each key of action.params in turn, so one action can do several things; keys that
     * match no branch are skipped. Always returns true.
     */
    @Override
    public boolean applyAction(final GameAction action) {
        if (action.params != null) {
            for (Iterator<String> it = action.params.keys(); it.hasNext(); ) {
                final String actionName = it.next();
                if (actionName.equals("type")) {
                    final String type = action.params.optString("type");
                    if (type.equals("reset_area")) {
                        this.level.resetArea();
                    } else if (type.equals("loadNextArea")) {
                        this.level.loadNextArea();
                    } else if (type.equals("unloadPreviousArea")) {
                        this.logTerrainEvent("unloadArea");
                        this.level.unloadPreviousArea();
                    } else if (type.equals("demoOver")) {
                        // Runs only while the "SYS_LINUX_32" preference is set. The player is
                        // moved 150 units left and a two-button dialog opens. If a completed
                        // purchase finds that preference gone, it flushes the analytics log, sets
                        // firstLaunch and posts a move 800 units right. Cancel returns to the HUD
                        // screen.
                        if (GamePrefs.getString("SYS_LINUX_32", null) != null) {
                            this.translate(this.position.x - 150f, this.position.y);
                            final String message = "Thank you for playing Barren Lab. You can play further levels by purchasing this game.";
                            AnimRegistry.showDialogWithActions(0, "Barren Lab", message,
                                    new String[]{"Purchase", "Cancel"},
                                    new Runnable[]{new Runnable() {
                                        @Override
                                        public void run() {
                                            StoreManager.buyFullGame(new PurchaseCallback() {
                                                @Override
                                                public void onComplete() {
                                                    if (GamePrefs.getString("SYS_LINUX_32", null) == null) {
                                                        MobileAnalytics.flushLog();
                                                        GameManager.firstLaunch = true;
                                                        AnimRegistry.postRunnable(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Player.this.translate(Player.this.position.x + 800f, Player.this.position.y);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            MainScreen.instance.setScreen(MainScreen.instance.hudScreen);
                                        }
                                    }});
                        }
                    } else if (type.equals("rateApp") && !GameManager.isRestricted && !GameManager.isFreeVersion) {
                        // The rating prompt appears only until "RATE_APP" is stored, which happens
                        // on Yes; after that a thank-you dialog appears instead.
                        if (GamePrefs.getString("RATE_APP", null) == null) {
                            final String message2 = "Would you like to go on play Store to rate app now?";
                            AnimRegistry.showDialogWithActions(0, "Barren Lab", message2,
                                    new String[]{"Yes", "No"},
                                    new Runnable[]{new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GameApp.instance != null && GameApp.instance.platform != null) {
                                                GameApp.instance.platform.rateApp();
                                            }
                                            GamePrefs.putString("RATE_APP", "TRUE");
                                            logGameEvent("RATED_APP_YES");
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            logGameEvent("RATED_APP_NO");
                                        }
                                    }});
                        } else {
                            final String message2 = "You have Already Rated this App, Thanks Again !!";
                            AnimRegistry.showDialogWithActions(0, "Barren Lab", message2,
                                    new String[]{"Ok"},
                                    new Runnable[]{new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }});
                        }
                    } else if (type.contains("rated")) {
                        // A type such as "rated_4" splits into two parts and stores the second as
                        // the rating; any other part count stores nothing.
                        final String[] ratingSubStr = type.split("_");
                        if (ratingSubStr.length == 2) {
                            GamePrefs.putString("RATING", ratingSubStr[1]);
                        }
                    } else if (type.equals("insertKeyCard") && !action.done && this.activePet == null) {


                        // Key card doors: in the full version the required count is 3 after
                        // checkpoint 19 and 5 before it.
                        final int unlockedCheckpoints = Integer.parseInt(GamePrefs.getString("unlocked_checkpoints", "1"));
                        int required;
                        if (GameManager.isFreeVersion) {
                            required = ((this.level.currentCheckpoint > 15) ? 1 : 1);

                        } else {
                            required = ((this.level.currentCheckpoint > 19) ? 3 : 5);
                        }

                        // The door opens without cards in three cases: this checkpoint is below
                        // the highest unlocked one with no pet active, it is the first launch, or
                        // "keyInsertedEarlier" is at least the unlocked count. Otherwise a dialog
                        // offers to spend cards. Yes opens the door only if spendKeyCards
                        // succeeds, then marks the action done and stores the checkpoint; a failed
                        // spend shows the gap. Later closes the switch and runs the end actions.
                        if (this.level.currentCheckpoint < unlockedCheckpoints && this.activePet == null || GameManager.firstLaunch
                                || Integer.parseInt(GamePrefs.getString("keyInsertedEarlier", "1")) >= unlockedCheckpoints) {
                            ((InteractableSwitch) action.secondaryTarget).requestState(true);
                            ((InteractableSwitch) action.secondaryTarget).setLocked(true);
                            this.fireStartActions(action);
                        } else if (!action.done && this.activePet == null) {
                            final int required2 = required;
                            AnimRegistry.showDialogWithActions(0, "Barren Lab", "Insert " + required + " Key Cards to Unlock door?", new String[]{"Yes", "Later"}, new Runnable[]{new Runnable() {
                                @Override
                                public void run() {
                                    if (Player.this.spendKeyCards(required2)) {
                                        ((InteractableSwitch) action.secondaryTarget).requestState(true);
                                        ((InteractableSwitch) action.secondaryTarget).setLocked(true);
                                        Player.this.fireStartActions(action);
                                        action.done = true;
                                        GamePrefs.putString("keyInsertedEarlier", "" + Player.this.level.currentCheckpoint);
                                    } else {
                                        ((InteractableSwitch) action.secondaryTarget).requestState(false);
                                        Player.this.showKeyCardDialog(Player.this.keyCardDifference(required2));
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    ((InteractableSwitch) action.secondaryTarget).requestState(false);
                                    Player.this.fireEndActions(action);
                                    action.done = false;
                                }
                            }});
                        }
                    } else if (type.contains("logRating")) {
                        if (GamePrefs.getString("RATING", null) != null) {
                            this.logGameEvent("STARS_RATED");
                        }
                    } else if (type.equals("theEnd")) {
                    } else if (type.equals("showCredits")) {
                        GameManager.setSoundEnabled(false);
                        MainScreen.instance.setScreen(MainScreen.instance.hudScreen);
                        GameManager.setScreen(3);
                    }
                } else if (actionName.equals("Player")) {
                    final String event = action.params.optString("Player");
                    if (event.equals("die")) {
                        // Death starts only if the player is not already dead, so a repeated die
                        // action does not restart the animation.
                        if (this.currentState != this.deadState) {
                            setAnimation(PlayerDeathState.animDieFront, false, 1);
                            this.changeState(this.deadState);
                        }
                    } else if (event.equals("shock")) {
                        this.changeState(this.shockState);
                    } else if (event.equals("resetPoint")) {
                        // At checkpoint 8 the respawn point moves only when the rat and the player
                        // are both beyond "Door.008" on the right, or both before it on the left,
                        // as the comparisons below test. At other checkpoints it always moves to
                        // the action's secondary target.
                        if (level.currentCheckpoint == 8) {
                            final GameObject door = this.gameContext.entitiesByName.get("Door.008");
                            if (door != null && ((this.ratPet.position.x > door.minX && this.position.x > door.maxX) || (this.ratPet.position.x < door.minX && this.position.x < door.maxX))) {
                                this.respawnPoint.x = action.secondaryTarget.position.x;
                                this.respawnPoint.y = action.secondaryTarget.position.y;
                            }
                        } else {
                            this.respawnPoint.x = action.secondaryTarget.position.x;
                            this.respawnPoint.y = action.secondaryTarget.position.y;
                        }
                    }
                } else if (actionName.equals("PlayerOrPet")) {
                    final String event = action.params.optString("PlayerOrPet");
                    // Sends an active pet to its death state for both die and shock; the player
                    // dies or is shocked only when no pet is active.
                    if (event.equals("die")) {
                        if (this.activePet != null) {
                            this.activePet.changeState(this.activePet.deathState);
                        } else {
                            setAnimation(PlayerDeathState.animDieAway, false, 1);
                            this.changeState(this.deadState);
                        }
                    } else if (event.equals("shock")) {
                        if (this.activePet != null) {
                            this.activePet.changeState(this.activePet.deathState);
                        } else {
                            this.changeState(this.shockState);
                        }
                    } else if (event.equals("resetPoint")) {
                        // Also marks the cat and rat as not started, so draw skips them until they
                        // start again.
                        this.catPet.hasStarted = false;
                        this.ratPet.hasStarted = false;
                        this.respawnPoint.x = action.secondaryTarget.position.x;
                        this.respawnPoint.y = action.secondaryTarget.position.y;
                    }
                } else if (actionName.contains("spawn")) {
                    // The key's value names the spawn object. "spawnRat" and "spawnCat" pick those
                    // pets, and any other key containing "spawn" picks the snail. The pet is
                    // placed there, started and grounded, and the camera returns to the player.
                    final String targetName = action.params.optString(actionName);
                    final GameObject spawnPoint = this.gameContext.findObject(targetName);
                    GameActor spawnable = null;
                    if (actionName.equals("spawnRat")) {
                        spawnable = this.ratPet;
                    } else if (actionName.equals("spawnCat")) {
                        spawnable = this.catPet;
                        this.catPet.pendingAction = null;

                    } else {
                        spawnable = this.snailPet;
                    }

                    final GameActor spawn = spawnable;
                    spawn.trySpawnAt(spawnPoint.position.x, spawnPoint.position.y, true);
                    CameraManager.setLevel(this, true);
                    spawn.isGrounded = true;
                    spawn.hasStarted = true;
                } else if (actionName.equals("Cat")) {
                    this.level.resetArea();
                } else if (actionName.equals("Rat")) {
                    this.level.resetArea();
                } else if (actionName.equals("state")) {
                    final String value = action.params.optString("state", "idle");
                    // Only "idle" and "crawl" are handled. Crawl enters the crawl state only from
                    // idle or walk, but sets crawling either way.
                    if (value.equals("idle")) {
                        this.changeState(this.idleState);
                        this.crawling = false;
                    } else if (value.equals("crawl")) {
                        if (this.currentState == this.idleState || this.currentState == this.walkState) {
                            this.changeState(this.crawlState);
                        }
                        this.crawling = true;
                    }
                } else if (actionName.equals("setPet")) {
                    // Summons by name with returning false; any name other than Rat, Cat or Snail
                    // gives control back to the player.
                    final String type = action.params.optString("setPet");
                    if (type.equals("Rat")) {
                        this.summonPet(this.ratPet, false);
                    } else if (type.equals("Cat")) {
                        this.summonPet(this.catPet, false);
                    } else if (type.equals("Snail")) {
                        this.summonPet(this.snailPet, false);
                    } else {
                        this.summonPet(null, false);
                    }
                } else if (actionName.equals("checkpoint")) {
                    // The reached event is logged before currentCheckpoint changes. The unlocked
                    // count only grows: with 5 unlocked, checkpoint 7 stores 7 and logs
                    // NewCheckpoint, while checkpoint 3 leaves it at 5. The checkpoint to play is
                    // stored in both cases.
                    int pointNum = action.params.optInt("checkpoint");
                    this.logCheckpointEvent("CheckPointReached");
                    this.level.currentCheckpoint = pointNum;

                    final int unlockedCheckpoints = Integer.parseInt(GamePrefs.getString("unlocked_checkpoints", "1"));
                    if (unlockedCheckpoints < pointNum) {
                        GamePrefs.putString("unlocked_checkpoints", "" + pointNum);
                        final EventBundle data = new EventBundle();
                        data.put("checkpoint", "" + pointNum);
                        Analytics.logEvent("NewCheckpoint", data, false);
                    }
                    GamePrefs.putString("checkpoint_to_play", "" + pointNum);
                    // Pet grounding comes from stateFlags at the current checkpoint index.
                    this.ratPet.isGrounded = this.ratPet.stateFlags[this.level.currentCheckpoint];
                    this.catPet.isGrounded = this.catPet.stateFlags[this.level.currentCheckpoint];
                    this.snailPet.isGrounded = this.snailPet.stateFlags[this.level.currentCheckpoint];
                } else if (actionName.equals("camNode")) {
                    final String camNode = action.params.optString("camNode");
                    CameraManager.resetNodesByName(camNode);
                } else if (actionName.equals("physics")) {
                    // Crushing kills the player unless the player is riding a pet.
                    if (action.params.optString("physics").equals("crushed") && this.currentState != this.petRideState) {
                        setAnimation(PlayerDeathState.animDieFront, false, 1);
                        this.changeState(this.deadState);
                    }
                } else {
                    if (!actionName.equals("joystick")) {
                        continue;
                    }
                    // The value holds two floats separated by a space. For example, "0.5 -1" sets
                    // inputX to 0.5 and inputY to -1, with no clamping.
                    final String buttons = action.params.optString("joystick");
                    final String[] components = buttons.split(" ");
                    this.inputX = Float.parseFloat(components[0]);
                    this.inputY = Float.parseFloat(components[1]);
                }
            }
        }
        return true;
    }

    /**
     * Changes the box fixture's density and recomputes the body mass from it; reset passes the
     * fixture definition's density to restore the original.
     */
    public void updateBody(final float rho) {
        this.bodyFixture.setDensity(rho);
        this.body2.resetMassData();
    }

    /**
     * Sets position and the body transform together, with rotation 0, and wakes the body.
     * syncBodyToPosition then reads the body back so position, velocity and both boxes agree.
     */
    @Override
    public void translate(final float x, final float y) {
        this.position.x = x;
        this.position.y = y;
        this.body2.setTransform(x * 0.01f, 0.01f * y, 0.0f);
        this.body2.setAwake(true);
        this.syncBodyToPosition();
        onPause();
    }


    /**
     * Advances the animator frames times; zero or a negative count does nothing.
     */
    public void stepAnimation(int frames) {
        while (frames-- > 0) {
            this.animator.update();
        }
    }

    /**
     * The icon alpha climbs by 15 per call to 255 and then falls back to 0. After 17 calls it
     * reaches 255; the 18th call would give 270, so it clamps and reverses. The bracket sprite is
     * drawn at four points, rotated 0, 90, 180 and -90 degrees.
     */
    public void drawScreenFilters(PolygonSpriteBatch g) {
        this.glowAlpha += this.glowStep;
        if (this.glowAlpha > 255.0f) {
            this.glowStep = -this.glowStep;
            this.glowAlpha = 255.0f;
        }
        if (this.glowAlpha < 0.0f) {
            this.glowStep = -this.glowStep;
            this.glowAlpha = 0.0f;
        }
        Sprite.draw(g, this.icoFilter, 1000, 150, 255, 255, 255, (int) this.glowAlpha);
        Sprite.draw(g, this.bracketFilter, 70, 75, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
        Sprite.draw(g, this.bracketFilter, 70, 645, 0.0f, 0.0f, 90.0f, 1.0f, 1.0f);
        Sprite.draw(g, this.bracketFilter, 1210, 645, 0.0f, 0.0f, 180.0f, 1.0f, 1.0f);
        Sprite.draw(g, this.bracketFilter, 1210, 75, 0.0f, 0.0f, -90.0f, 1.0f, 1.0f);
    }

    @Override
    public void onEndContact(final Contact contact, final Fixture f1, final Fixture f2) {
        // Clears the stored ground or wall contact only when the separating fixture is the stored
        // one; other contacts ending leave them in place.
        if (f2 == this.contactFixture) {
            this.contact = null;
            this.contactFixture = null;
        }
        if (f2 == this.sideFixture) {
            this.sideFixture = null;
            this.wallNormal = null;
        }
    }

    /**
     * Keeps contact and contactFixture on the surface under the player's fixtures, and sideFixture
     * and wallNormal on a wall beside them, its x the wall's side as -1 or 1. Box2D's normal points
     * from fixture A to fixture B, and y grows downward.
     */
    private void trackContact(final Contact contact, final Fixture own, final Fixture other) {
        // Only contacts between the player's own fixtures and a non-sensor fixture are tracked; a
        // later matching contact overwrites the earlier one.
        if ((own != this.bodyFixture && own != this.sensorFixture) || other.isSensor()) {
            return;
        }
        final Vector2 normal = contact.getWorldManifold().getNormal();
        // sign flips the manifold normal when this player is fixture B, so the tests below read it
        // from the player's side. For example, with the player as A and normal (1, 0), this is a
        // side contact and wallNormal becomes (-1, 0).
        final float sign = (contact.getFixtureA() == own) ? 1.0f : -1.0f;
        if (normal.y * sign > 0.5f) {
            this.contact = contact;
            this.contactFixture = other;
        } else if (Math.abs(normal.x) > 0.5f) {
            this.sideFixture = other;
            this.wallNormal = new Vector2(-Math.signum(normal.x) * sign, 0.0f);
        }
    }

    /**
     * For "ControlScheme", an event with only the control scheme is sent first. The same name is
     * then sent again from the same bundle, with position, checkpoint and rating added. Other
     * names send only the second form. "error" is used when no rating is stored, and exceptions
     * are only logged.
     */
    public void logGameEvent(String eventName) {
        try {
            EventBundle data = new EventBundle();
            if (eventName.equals("ControlScheme")) {
                data.put("control_scheme", GamePrefs.getString("control_scheme", "swipe"));
                Analytics.logEvent(eventName, data, false);
            }
            final int checkpoint = MainScreen.world.currentCheckpoint;
            Position convertedPosition = new Position();
            convertedPosition.x = ActorUtil.convertX(MainScreen.world.player.position.x, MainScreen.world.player.gameContext);
            convertedPosition.y = ActorUtil.convertY(MainScreen.world.player.position.y, MainScreen.world.player.gameContext);
            data.put("PlayerPos", convertedPosition.toString());
            data.put("checkPoint", checkpoint);
            data.put("rating", GamePrefs.getString("RATING", "error"));
            Analytics.logEvent(eventName, data, false);
        } catch (Exception e) {
            Logger.log("Logging event failed !");
        }
    }


    public void setDashRequested(boolean dashRequested) {
        this.dashRequested = dashRequested;
    }

    public void drawOverlay(PolygonSpriteBatch batch, Position position) {

    }

    /**
     * Moves the player into another context. It takes the player out of the old draw list and
     * inserts it at the stage's player index, then builds new bodies for the player and pets in
     * the new world. Finally it reapplies the saved body position and velocity. The ground contact
     * is cleared because it belongs to the old world.
     */
    public void respawnAt(final GameContext stage) {
        this.gameContext.drawList.remove(this);
        stage.drawList.insert(stage.playerIndex, this);
        this.attachToContext(stage);
        this.ratPet.buildBody(stage);
        // Pet grounding is read from stateFlags at checkpoint + 1, so that array must be longer
        // than the highest checkpoint plus one.
        this.ratPet.isGrounded = this.ratPet.stateFlags[this.level.currentCheckpoint + 1];
        this.ratPet.translate(this.position.x, this.position.y);
        this.catPet.buildBody(stage);
        this.catPet.isGrounded = this.catPet.stateFlags[this.level.currentCheckpoint + 1];
        this.catPet.translate(this.position.x, this.position.y);
        this.snailPet.buildBody(stage);
        this.snailPet.isGrounded = this.snailPet.stateFlags[this.level.currentCheckpoint + 1];
        this.body2.setTransform(this.bodyPosition, 0.0f);
        this.body2.setLinearVelocity(this.bodyVelocity);
        this.contact = null;
        this.contactFixture = null;
    }

    /**
     * Past checkpoint 40 input is ignored. An active pet gets the aim first. Only when there is no
     * pet, or recordAim returns false, is the aim clamped by the current state and stored in
     * inputX and inputY. Always returns true.
     */
    public boolean updateMoveAim(float x, float y) {
        if (this.level.currentCheckpoint <= 40 && (this.activePet == null || !this.activePet.recordAim(x, y))) {
            final Position aim = this.currentState.clampVelocity(x, y);
            this.inputX = aim.x;
            this.inputY = aim.y;
        }
        return true;
    }

    /**
     * Keys 114 to 117 set one input axis to 1 or -1 and keep the other. Pet keys summon or dismiss
     * pets, and keys 163 and 173 go to performAction. Unknown keys return false.
     */
    public boolean handleKeyDown(final int key) {
        float x = this.inputX;
        float y = this.inputY;
        boolean updateMove = false;
        switch (key) {
            case 114: {
                updateMove = true;
                y = 1.0f;
                break;
            }
            case 115: {
                updateMove = true;
                this.crouchInput = true;
                y = -1.0f;
                break;
            }
            case 116: {
                updateMove = true;
                x = -1.0f;
                break;
            }
            case 117: {
                updateMove = true;
                x = 1.0f;
                break;
            }
            // Summons the cat if no pet is active and the cat is ready; otherwise it dismisses the
            // active pet. Keys 170 and 171 do the same for the rat and the snail.
            case 150: {
                if (this.activePet == null && this.catPet.isActionReady()) {
                    this.summonPet(this.catPet, false);
                } else {
                    this.summonPet(null, false);
                }
                return true;
            }
            // A returning summon, allowed only while no pet is active and the pet accepts input;
            // keys 153 and 158 do the same for the rat and the snail.
            case 151: {
                if (this.activePet == null && this.catPet.isInputEnabled()) {
                    this.summonPet(this.catPet, true);
                }
                return true;
            }
            case 153: {
                if (this.activePet == null && this.ratPet.isInputEnabled()) {
                    this.summonPet(this.ratPet, true);
                }
                return true;
            }
            case 154: {
                if (this.activePet != null) {
                    this.summonPet(null, false);
                }
                return true;
            }
            case 156: {
                CharacterSwitchHud.handleTouch(0, 0, 0);
                return true;
            }
            case 158: {
                if (this.activePet == null && this.snailPet.isInputEnabled()) {
                    this.summonPet(this.snailPet, true);
                }
                return true;
            }
            case 163: {
                return this.performAction(5);
            }
            case 170: {
                if (this.activePet == null && this.ratPet.isActionReady()) {
                    this.summonPet(this.ratPet, false);
                } else {
                    this.summonPet(null, false);
                }
                return true;
            }
            case 171: {
                if (this.activePet == null && this.snailPet.isActionReady()) {
                    this.summonPet(this.snailPet, false);
                } else {
                    this.summonPet(null, false);
                }
                return true;
            }
            case 172: {
                this.fastMode = true;
                updateMove = true;
                break;
            }
            // Sends action 4 while key 115 is held, otherwise action 1.
            case 173: {
                return this.crouchInput ? this.performAction(4) : this.performAction(1);
            }
        }
        if (updateMove) {
            // While key 172 is held, a non-zero x is scaled to 30 percent, so 1 becomes 0.3.
            x = (x != 0.0f && this.fastMode) ? (x * 0.3f) : x;
            this.updateMoveAim(x, y);
            return true;
        }
        return false;
    }

    @Override
    public boolean isOnGround() {
        return this.grounded;
    }

    /**
     * Past checkpoint 40 every key release is swallowed. Releasing a direction clears its axis
     * only if the axis still points that way, so with inputX at 1, releasing key 116 keeps it at
     * 1.
     */
    public boolean handleKeyUp(final int key) {
        if (this.level.currentCheckpoint > 40) {
            return true;
        }
        switch (key) {
            case 114: {
                this.inputY = ((this.inputY > 0.0f) ? 0.0f : this.inputY);
                break;
            }
            case 115: {
                this.inputY = ((this.inputY < 0.0f) ? 0.0f : this.inputY);
                this.crouchInput = false;
                break;
            }
            case 116: {
                this.inputX = ((this.inputX < 0.0f) ? 0.0f : this.inputX);
                break;
            }
            case 117: {
                this.inputX = ((this.inputX > 0.0f) ? 0.0f : this.inputX);
                break;
            }
            case 163: {
                return this.performAction(6);
            }
            case 172: {
                this.fastMode = false;
                break;
            }
            default: {
                return false;
            }
        }
        // Outside the key 172 mode, a non-zero x snaps back to full size, so 0.3 becomes 1.
        this.inputX = ((this.inputX != 0.0f && !this.fastMode) ? Math.signum(this.inputX) : this.inputX);
        this.updateMoveAim(this.inputX, this.inputY);
        return true;
    }

    @Override
    public Position getPosition() {
        // The position comes from the current state rather than the body.
        return this.currentState.getPosition();
    }

    public void setMoveInput(final float xIn, final float yIn) {
        this.moveInput.x = xIn;
        this.moveInput.y = yIn;
    }

    /**
     * Past checkpoint 40 every action is swallowed and reported as handled. The active pet gets
     * the action first, then the current state may take it through canEnterState. Actions 1 to 3
     * also need canAct. Other actions either switch state or summon pets, and unknown ones return
     * false.
     */
    public boolean performAction(final int action) {
        if (this.level.currentCheckpoint > 40) {
            return true;
        }
        if (this.activePet != null && this.activePet.performAction(action)) {
            return true;
        }
        if (this.currentState.canEnterState(action)) {
            this.currentStateId = action;
            return true;
        }
        switch (action) {
            case 1:
            case 2:
            case 3: {
                if (!this.currentState.canAct()) {
                    return false;
                }
                break;
            }
        }
        switch (action) {
            case 1: {
                this.changeState(this.airJumpState);
                this.currentStateId = action;
                return true;
            }
            case 2: {
                // x is -1 on the state that was current before the switch, so the state passed to
                // interactWith carries that direction. Afterwards the now-current state's x
                // returns to 0, and case 3 mirrors this with 1. Facing is left unchanged in state
                // 14.
                this.currentState.tempVector.x = -1.0f;
                if (this.currentState.stateId != 14) {
                    this.setFacing(-1);
                }
                this.enterAirJumpState();
                this.currentStateId = action;
                this.currentState.tempVector.x = 0.0f;
                return true;
            }
            case 3: {
                this.currentState.tempVector.x = 1.0f;
                if (this.currentState.stateId != 14) {
                    this.setFacing(1);
                }
                this.enterAirJumpState();
                this.currentStateId = action;
                this.currentState.tempVector.x = 0.0f;
                return true;
            }
            // Actions 7, 9 and 11 summon the rat, cat and snail as returning; 8, 10 and 12 summon
            // them as non-returning. Action 13 passes null, which summonPet treats as
            // non-returning and uses to give control back to the player.
            case 7: {
                this.summonPet(this.ratPet, true);
                return true;
            }
            case 8: {
                this.summonPet(this.ratPet, false);
                return true;
            }
            case 9: {
                this.summonPet(this.catPet, true);
                return true;
            }
            case 10: {
                this.summonPet(this.catPet, false);
                return true;
            }
            case 11: {
                this.summonPet(this.snailPet, true);
                return true;
            }
            case 12: {
                this.summonPet(this.snailPet, false);
                return true;
            }
            case 13: {
                this.summonPet(null, true);
                return true;
            }
        }
        return false;

    }

    /**
     * Sets cameraOffset per animation code, using state as facing, 1 or -1. Edge hang facing left
     * gives (-10, 52). Sliding in the facing direction gives (-25 times facing, 52), otherwise (-5
     * times facing, 52). Pet riding gives (0, 0), and any other animation (0, 52).
     */
    public void updateFacingDirection(int code) {
        if (code == EdgeGrabState.animEdgeHangIdle) {
            this.cameraOffset.set(this.state * 10, 52.0f);
        } else if (code == LadderState.climbUpLadderAnim || code == LadderState.hangLadderAnim || code == LadderState.climbDownLadderAnim) {
            this.cameraOffset.set(this.state * 10, 52.0f);
        } else if (code == SlideState.slipAnim) {
            if (this.bodyVelocity.x * this.state > 0.0f) {
                this.cameraOffset.set((-this.state * 25), 52.0f);
            } else {
                this.cameraOffset.set((-this.state * 5), 52.0f);
            }
        } else if (code == PushPullState.pushBoxAnim || code == PushPullState.pullBoxAnim || code == PushPullState.pullIdleAnim || code == PushPullState.pushIdleAnim) {
            this.cameraOffset.set((this.state * -10), 52.0f);
        } else if (code == PetRideState.petRideAnim) {
            this.cameraOffset.set(0.0f, 0.0f);
        } else {
            this.cameraOffset.set(0.0f, 52.0f);
        }
    }

    /**
     * Copies the wide box's edges into minX, maxX, minY and maxY; syncBodyToPosition and translate
     * call it after moving the box.
     */
    @Override
    public void onPause() {
        this.minX = this.wideBox.left;
        this.maxX = this.wideBox.right;
        this.minY = this.wideBox.top;
        this.maxY = this.wideBox.bottom;
    }

    /**
     * state doubles as the facing sign, and a negative value flips the skeleton horizontally.
     */
    public void setFacing(final int value) {
        this.state = value;
        this.animator.view.skeleton.setFlipX(value < 0);
    }

    /**
     * Absolute gap between the count and a cost; for example, 2 cards and cost 5 give 3. It is the
     * amount shown after a failed spend.
     */
    public int keyCardDifference(final int cost) {
        return Math.abs(this.keyCardCount - cost);
    }

    /**
     * Adds the cards and saves the new count.
     */
    public void addKeyCards(final int amount) {
        this.keyCardCount += amount;
        GamePrefs.putString("unlock_key_card", "" + this.keyCardCount);
    }

    @Override
    public float getMass() {
        // Fixed value, whatever density updateBody has set on the fixture.
        return 0.1f;
    }

    /**
     * Restores the player at respawnPoint. The current state's onOverlap is called with the dead
     * state, then currentState is nulled so changeState enters idle unconditionally, whatever
     * onOverlap returned. The pets lose their aim, are marked not started and are moved to the
     * player. Control and camera go back to the player.
     */
    @Override
    public void reset() {
        super.reset();
        this.origin = null;
        this.body2.setGravityScale(1.0f);
        this.updateBody(this.bodyFixtureDef.density);
        this.cameraOffset.x = 0.0f;
        this.cameraOffset.y = 50.0f;
        this.translate(this.respawnPoint.x, this.respawnPoint.y);
        this.currentState.onOverlap(this.deadState);
        this.currentState = null;
        this.changeState(this.idleState);
        this.ratPet.recordAim(0.0f, 0.0f);
        this.catPet.recordAim(0.0f, 0.0f);
        this.snailPet.recordAim(0.0f, 0.0f);
        this.ratPet.hasStarted = false;
        this.catPet.hasStarted = false;
        this.snailPet.hasStarted = false;
        this.ratPet.translate(this.position.x, this.position.y);
        this.catPet.translate(this.position.x, this.position.y);
        this.snailPet.translate(this.position.x, this.position.y);
        this.activePet = null;
        CharacterSwitchHud.resetActiveHead();
        CameraManager.setLevel(this, false);
    }


    /**
     * One physics tick reads the body, caps and damps horizontal speed, and chooses ground states.
     * It then faces the input, applies any queued impulse, hands input to the state or pet, and
     * updates the state and each pet. The tick is skipped while pauseFrames counts down.
     */
    public void updatePhysicsStep() {
        if (this.pauseFrames > 0) {
            --this.pauseFrames;
        } else {
            this.syncBodyToPosition();
            this.animator.update();
            // Horizontal speed is capped at 3 m/s, so -4.2 becomes -3; vertical speed is kept.
            if (Math.abs(this.bodyVelocity.x) > 3f) {
                this.body2.setLinearVelocity(Math.signum(this.bodyVelocity.x) * 3f, this.bodyVelocity.y);
            }
            // With no horizontal input, outside states 4 and 9, speed drops by 10 percent per
            // tick: 2.0, then 1.8, then 1.62.
            if (this.inputX == 0.0f && this.currentState.stateId != 4 && this.currentState.stateId != 9 && Math.abs(this.bodyVelocity.x) > 0.001f) {
                this.body2.setLinearVelocity(this.bodyVelocity.x * 0.9f, this.bodyVelocity.y);
            }

            // Ground tracking applies only to the slide, air-jump, idle and walk states. Other
            // states manage their own transitions.
            if (this.currentState == this.slideState || this.currentState == this.airJumpState || this.currentState == this.idleState || this.currentState == this.walkState) {
                if (this.contactFixture == null) {
                    // A side contact ends airborne time at once. Horizontal speed above 10 game
                    // units per tick goes to the slide state, anything slower goes to idle.
                    if (this.sideFixture != null) {
                        if (Math.abs(this.offset.x) > 10.0f) {
                            this.changeState(this.slideState);
                        } else {
                            this.changeState(this.idleState);
                        }
                        this.groundTimer = 0.0f;
                    } else {
                        // After 21 ticks with neither ground nor wall, a vertical offset above 10
                        // in size leads to the air state and anything smaller to idle, and the
                        // player counts as not grounded. The air state does not re-enter itself
                        // this way.
                        this.groundTimer += 1.0f;
                        if (this.groundTimer > 20.0f && this.currentState != this.airJumpState) {
                            this.airJumpState.active = false;
                            if (Math.abs(this.offset.y) > 10.0f) {
                                this.changeState(this.airJumpState);
                            } else {
                                this.changeState(this.idleState);
                            }
                            this.grounded = false;
                        }
                    }

                } else {
                    // On ground, the footstep surface follows the fixture underneath. Coming from
                    // slide or air, the player lands in walk if there is x input, otherwise in
                    // idle, and is marked grounded.
                    this.updateSurface(this.contactFixture);
                    if (this.currentState != this.walkState && this.currentState != this.idleState) {
                        this.groundTimer = 0.0f;
                        this.changeState((this.inputX == 0.0f) ? this.idleState : this.walkState);
                        this.grounded = true;
                    }
                }
            }
            this.refreshChainContacts();
            // Facing follows x input only while the player is in control, with no origin set, in
            // states 1 and 2.
            if (this.origin == null && this.activePet == null && this.inputX != 0.0f && (this.currentState.stateId == 1 || this.currentState.stateId == 2)) {
                this.setFacing((this.inputX < 0.0f) ? -1 : 1);
            }
            // moveInput is a one-shot impulse at the body position: setMoveInput sets it, this
            // tick applies it, and it is then zeroed, so it lasts a single tick.
            this.body2.applyLinearImpulse(this.moveInput.x, this.moveInput.y, this.bodyPosition.x, this.bodyPosition.y, true);
            Position tempMove = this.moveInput;
            this.moveInput.y = 0.0f;
            tempMove.x = 0.0f;
            // With no pet active, the player's state gets the input and the player's camera bounds
            // apply. With a pet active, the pet's bounds apply, and a pet that is no longer
            // action-ready is dismissed.
            if (this.activePet == null) {
                this.currentState.tempVector.x = this.inputX;
                this.currentState.tempVector.y = this.inputY;
                CameraManager.applyBounds(this.scaledBounds);
            } else {
                CameraManager.applyBounds(this.activePet.spawnSnapshot);
                if (!this.activePet.isActionReady()) {
                    this.summonPet(null, false);
                }
            }
            this.currentState.update();

            this.ratPet.updateFrame();
            this.catPet.updateFrame();
            this.snailPet.updateFrame();
        }
    }

    /**
     * Reads the body's metre-based position and velocity, snaps a tiny x velocity to 0, and
     * converts both to game units by 100. For example, a body at (2.5, 4.0) gives position (250,
     * 400).
     */
    public void syncBodyToPosition() {
        this.bodyPosition = this.body2.getPosition();
        this.bodyVelocity = this.body2.getLinearVelocity();
        if (Math.abs(this.bodyVelocity.x) < 0.001f) {
            this.bodyVelocity.x = 0.0f;
        }
        this.offset.x = this.bodyVelocity.x * 100.0f;
        this.offset.y = this.bodyVelocity.y * 100.0f;
        this.fixtureValue = this.bodyFixture.getDensity();
        this.position.x = this.bodyPosition.x * 100.0f;
        this.position.y = this.bodyPosition.y * 100.0f;
        this.wideBox.setPosition(this.position.x, this.position.y);
        this.narrowBox.setPosition(this.position.x, this.position.y);
        this.onPause();
    }

    public SurfaceProbe getStateMachine() {
        return this.currentState;
    }

    /**
     * Point the camera follows: the pet's position while a pet is active, otherwise the player's.
     */
    public Position getTargetPosition() {
        return (this.activePet == null) ? this.position : this.activePet.position;
    }

    /**
     * The active pet's listener node, or pendingPetAction when no pet is active.
     */
    public CamNode getActivePetState() {
        return (this.activePet == null) ? this.pendingPetAction : this.activePet.getEventListener();
    }

    /**
     * Clears the aim through updateMoveAim, so an active pet receives the zero aim first.
     */
    public void resetCamera() {
        this.updateMoveAim(0.0f, 0.0f);
    }

    public int getKeyCards() {
        return this.keyCardCount;
    }
}
