/*
 * Runs the game's opening screen. When the platform reports more than 600 MB of memory, it plays
 * two logo intros, fades in a title scene and drives a scripted on/off layer sequence; otherwise
 * it fades in one fixed set of layers. onRender both draws and gates progress: the intro and fade
 * methods use up per-frame timers, and only after they finish does it show the "Loading" text and
 * set loadStarted. onActivate then calls startLoading until its thread that starts the saved
 * checkpoint level ends, and afterwards steps the animation until the touch prompt appears. A
 * touch installs the game's tips overlay as the transition, and when that overlay reports state 1
 * the screen hands off through goToNextScreen.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.ResourceLoader;
import com.taltavik.engine.Sprite;
import com.taltavik.gameobject.MainScreen;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gameplay.BitmapFont;
import com.taltavik.gameplay.TextLabel;
import com.taltavik.newgameproject.GameManager;
import com.taltavik.newgameproject.transition.Transition;
import com.taltavik.newgameproject.credits.CreditFrame;
import com.taltavik.newgameproject.credits.RenderItem;

public class StartScreen extends BaseScreen {
    /**
     * Each draw method decrements its own counter once per call, so these durations are counted in
     * rendered frames.
     */
    private int companyTimer;
    private int loadingTimer;
    private int finalTimer;
    int introDuration;
    private Sprite companyLogo;
    private Sprite copyrightLogo;
    private Sprite publisherLogo;
    private Thread loadThread;
    private MainScreen game;
    private BitmapFont font;
    private TextLabel loadingLabel;
    private TextLabel touchLabel;
    private TextLabel headphoneLabel;
    /**
     * loadStarted is set by onRender only once the intros and the fade-in have finished;
     * onActivate waits for it before calling startLoading.
     */
    private boolean loadingDone;
    /**
     * loadingDone becomes true when startLoading reports that the load thread is no longer alive.
     */
    private boolean loadStarted;
    /**
     * Countdown between changes of the animated dots after "Loading".
     */
    private int dotTimer = 30;
    private String dots;
    private Transition transition;
    private SpriteButton backgroundView;
    private Sprite[] animationFrames;
    private RenderItem[] layers;
    private ActionQueue<CreditFrame> animationSequence;
    private SpriteButton animationView;
    /**
     * Starts at 0, so the first high-res onActivate picks a background frame at once.
     */
    private int backgroundFlickerTimer;
    /**
     * Once true it stays true; it enables touches and replaces the loading text with the prompt.
     */
    private boolean touchPromptVisible;
    /**
     * Index into animationSequence; it stops at the last entry, and from then on advanceAnimation
     * steps spriteIndex instead.
     */
    private int sequenceIndex;
    private float frameAccumulator;
    /**
     * With 0.3 per update the accumulator crosses 1.0 every third or fourth update (0.3, 0.6, 0.9,
     * 1.2 -> 0.2, ...), so the sequence moves about once per 3.3 updates.
     */
    private float frameStep = 0.3f;
    int spriteIndex = 0;
    /**
     * Shared by all three fade stages, so each stage starts from whatever alpha the previous one
     * left behind.
     */
    private int fadeAlpha;
    /**
     * Raised only by the two intro methods, so on the low-res path it stays 0 when drawMainMenu
     * uses it for the background.
     */
    private int peakAlpha;
    /**
     * At 2 per frame, a fade from 0 to 255 takes 128 frames before the clamp holds it.
     */
    private int fadeStep;
    private boolean isHighRes;
    private ResourceLoader loader;


    /**
     * parent must be a MainScreen; the cast below throws ClassCastException otherwise.
     */
    public StartScreen(int depth, com.taltavik.gameplay.BaseScreen parent) {
        super(depth, parent);
        fadeAlpha = 0;
        peakAlpha = 0;
        fadeStep = 2;
        companyTimer = 180;
        loadingTimer = 120;
        finalTimer = 180;
        introDuration = 179;
        // This flag picks the whole path: the logo intros, the two-frame flickering background and
        // the layer sequence exist only when it is true.
        isHighRes = GameApp.instance.platform.getTotalMemoryMb() > 600;
        loader = new ResourceLoader("START_SCREEN", 2048, 2048, 2, true);
        game = (MainScreen) parent;
        // The logos are loaded only here, and only the high-res branch of onRender calls the intro
        // methods that draw them.
        if (isHighRes) {
            companyLogo = new Sprite("GUI/startScreen/company.png", loader);
            copyrightLogo = new Sprite("GUI/startScreen/copyright.png", loader);
            publisherLogo = new Sprite("GUI/startScreen/loadingpagepublisher.png", loader);
        }
        if (isHighRes) {
            initLayers();
        } else {
            // Low-res scene: a single background sprite, lit versions of each element and
            // animation frame 28 shown as a still image instead of the sequence.
            RenderItem baseLayer = new RenderItem(this.backgroundView = new SpriteButton(0, 640, 360, new Sprite("GUI/credits/bgOff", loader)));
            RenderItem starBarLayer = new RenderItem(new SpriteButton(0, 640, 282, new Sprite("GUI/startScreen/BARR_N_on", loader)));
            RenderItem animationEndLayer = new RenderItem(new SpriteButton(0, 855, 282, new Sprite("GUI/startScreen/animation/28", loader)));
            RenderItem labBeakerLayer = new RenderItem(new SpriteButton(0, 960, 480, new Sprite("GUI/startScreen/lab_on", loader)));
            RenderItem topLineLayer = new RenderItem(new SpriteButton(0, 640, 408, new Sprite("GUI/startScreen/line_on", loader)));
            // The free version shows only the background and the bar.
            if (GameManager.isFreeVersion) {
                this.layers = new RenderItem[]{baseLayer, starBarLayer};
            } else {
                this.layers = new RenderItem[]{baseLayer, starBarLayer, topLineLayer, animationEndLayer, labBeakerLayer};
            }
        }
        // Any exception while building the labels is printed and construction continues.
        try {
            this.font = game.font;
            loadingLabel = new TextLabel(font, 400, 70, "Loading", 1.0f);
            touchLabel = new TextLabel(font, 450, 100, "Touch To Continue", 1.0f);
            loadingLabel.setHorizontalAlign(1);
            touchLabel.setHorizontalAlign(1);
            touchLabel.setVerticalAlign(1);
            headphoneLabel = new TextLabel(font, 1280, 100, "Use headphones and adjust brightness for better experience.", 1.0f).setHorizontalAlign(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loadingDone = false;
        loadStarted = false;
        dots = "";
    }

    /**
     * Decrements companyTimer from 180: for 179 calls (timer 179..1) the logos fade in, then for
     * 180 calls (0..-179) they fade out, and from the 360th call on it returns false without
     * drawing.
     */
    private boolean drawCompanyIntro(PolygonSpriteBatch batch) {
        companyTimer--;
        if (companyTimer > -180) {
            if (companyTimer > 0) {
                this.fadeAlpha += fadeStep;
            } else {
                this.fadeAlpha -= fadeStep;
            }
            // Clamps to 0..255, so holding longer than 128 frames at either end has no further
            // effect.
            this.fadeAlpha = this.fadeAlpha > 255 ? 255 : this.fadeAlpha;
            this.fadeAlpha = this.fadeAlpha < 0 ? 0 : this.fadeAlpha;

            // The background uses the highest alpha reached so far, so it stays lit while the
            // logos fade out.
            peakAlpha = Math.max(peakAlpha, fadeAlpha);
            Sprite.draw(batch, backgroundView.getSprite(), 0, 0, 255, 255, 255, peakAlpha);
            Sprite.draw(batch, companyLogo, 640 - companyLogo.getWidth() / 2, 250, 255, 255, 255, fadeAlpha);
            Sprite.draw(batch, copyrightLogo, 640 - copyrightLogo.getWidth() / 2, 600, 255, 255, 255, fadeAlpha);
            return true;
        }
        return false;
    }

    /**
     * Same fade as drawCompanyIntro but starting at 120: 119 calls fading in, 180 fading out, then
     * false from the 300th call.
     */
    private boolean drawLoadingIntro(PolygonSpriteBatch batch) {
        loadingTimer--;
        if (loadingTimer > -180) {
            if (loadingTimer > 0) {
                this.fadeAlpha += fadeStep;
            } else {
                this.fadeAlpha -= fadeStep;
            }
            this.fadeAlpha = this.fadeAlpha > 255 ? 255 : this.fadeAlpha;
            this.fadeAlpha = this.fadeAlpha < 0 ? 0 : this.fadeAlpha;

            peakAlpha = Math.max(peakAlpha, fadeAlpha);
            Sprite.draw(batch, backgroundView.getSprite(), 0, 0, 255, 255, 255, peakAlpha);
            Sprite.draw(batch, publisherLogo, 0, -125, 255, 255, 255, fadeAlpha);
            return true;
        }
        return false;
    }

    /**
     * True for 179 calls (finalTimer 179..1). fadeAlpha only rises here, from the value the intros
     * left up to 255 after at most 128 calls. Afterwards onRender moves on to the steady scene.
     */
    private boolean drawMainMenu(PolygonSpriteBatch batch) {
        finalTimer--;
        if (finalTimer > 0) {
            this.fadeAlpha += fadeStep;
            this.fadeAlpha = this.fadeAlpha > 255 ? 255 : this.fadeAlpha;
            Sprite.draw(batch, backgroundView.getSprite(), 0, 0, 255, 255, 255, peakAlpha);

            // layers must hold SpriteButton content, because the cast fails otherwise.
            for (RenderItem layer : layers) {
                ((SpriteButton) layer.content).renderTinted(batch, 255, 255, 255, fadeAlpha);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds an unlit and a lit version of each scene element. layers holds the unlit set used for
     * the fade-in, and animationSequence holds 27 CreditFrames that switch between the versions
     * and end with everything lit. Both sequence variants and animationFrames have 27 entries.
     */
    private void initLayers() {
        RenderItem baseLayer = new RenderItem(this.backgroundView = new SpriteButton(0, 640, 360, new Sprite[]{new Sprite("GUI/credits/bgOff", loader), new Sprite("GUI/credits/bgOn", loader)}));
        RenderItem activeStarBar;
        // In the free version the bar sits at y 350 instead of 282.
        if (GameManager.isFreeVersion) {
            activeStarBar = new RenderItem(new SpriteButton(0, 640, 350, new Sprite("GUI/startScreen/BARR_N_on", loader)));
        } else {
            activeStarBar = new RenderItem(new SpriteButton(0, 640, 282, new Sprite("GUI/startScreen/BARR_N_on", loader)));
        }
        RenderItem inactiveStarBar;
        if (GameManager.isFreeVersion) {
            inactiveStarBar = new RenderItem(new SpriteButton(0, 640, 350, new Sprite("GUI/startScreen/BARR_N_off", loader)));
        } else {
            inactiveStarBar = new RenderItem(new SpriteButton(0, 640, 282, new Sprite("GUI/startScreen/BARR_N_off", loader)));
        }
        RenderItem activeLab = new RenderItem(new SpriteButton(0, 960, 480, new Sprite("GUI/startScreen/lab_on", loader)));
        RenderItem inactiveLab = new RenderItem(new SpriteButton(0, 960, 480, new Sprite("GUI/startScreen/lab_off", loader)));
        RenderItem activeLine = new RenderItem(new SpriteButton(0, 640, 408, new Sprite("GUI/startScreen/line_on", loader)));
        RenderItem inactiveLine = new RenderItem(new SpriteButton(0, 640, 408, new Sprite("GUI/startScreen/line_off", loader)));
        // animationView is the button inside this layer; advanceAnimation swaps its sprite through
        // animationFrames once the sequence has reached its end.
        RenderItem bootProgressLayer = new RenderItem(this.animationView = new SpriteButton(0, 855, 282, new Sprite("GUI/startScreen/animation/1", loader)));
        RenderItem bootStartLayer = new RenderItem(new SpriteButton(0, 855, 282, new Sprite("GUI/startScreen/animation/0", loader)));
        this.animationFrames = new Sprite[]{new Sprite("GUI/startScreen/animation/2", loader), new Sprite("GUI/startScreen/animation/3", loader), new Sprite("GUI/startScreen/animation/4", loader), new Sprite("GUI/startScreen/animation/5", loader), new Sprite("GUI/startScreen/animation/6", loader), new Sprite("GUI/startScreen/animation/7", loader), new Sprite("GUI/startScreen/animation/8", loader), new Sprite("GUI/startScreen/animation/9", loader), new Sprite("GUI/startScreen/animation/10", loader), new Sprite("GUI/startScreen/animation/11", loader), new Sprite("GUI/startScreen/animation/12", loader), new Sprite("GUI/startScreen/animation/13", loader), new Sprite("GUI/startScreen/animation/14", loader), new Sprite("GUI/startScreen/animation/15", loader), new Sprite("GUI/startScreen/animation/16", loader), new Sprite("GUI/startScreen/animation/17", loader), new Sprite("GUI/startScreen/animation/18", loader), new Sprite("GUI/startScreen/animation/19", loader), new Sprite("GUI/startScreen/animation/20", loader), new Sprite("GUI/startScreen/animation/21", loader), new Sprite("GUI/startScreen/animation/22", loader), new Sprite("GUI/startScreen/animation/23", loader), new Sprite("GUI/startScreen/animation/24", loader), new Sprite("GUI/startScreen/animation/25", loader), new Sprite("GUI/startScreen/animation/26", loader), new Sprite("GUI/startScreen/animation/27", loader), new Sprite("GUI/startScreen/animation/28", loader),};
        // The fade-in shows the unlit elements, so the sequence that follows starts from the same
        // look.
        if (GameManager.isFreeVersion) {
            this.layers = new RenderItem[]{inactiveStarBar};
        } else {
            this.layers = new RenderItem[]{inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer};
        }
        this.animationSequence = new ActionQueue<>();
        // Free version: twelve unlit frames, a lit/unlit flicker, then lit to the end. No entry
        // contains bootProgressLayer, so frame swaps on animationView are not visible here,
        // although they still delay the prompt.
        if (GameManager.isFreeVersion) {
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar));
        } else {
            // Non-free version: the lab and the line flicker first, then the bar and the progress
            // layer come on, and the final frames keep every element lit.
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, activeLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, inactiveLab, activeLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, activeLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, activeLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, activeLab, activeLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, inactiveLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, inactiveStarBar, activeLab, inactiveLine, bootStartLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, inactiveLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
            this.animationSequence.add(new CreditFrame(baseLayer, activeStarBar, activeLab, activeLine, bootProgressLayer));
        }
    }

    // Steps through the layer sequence, then plays the frame animation; true once its last frame is shown.
    private boolean advanceAnimation() {
        // Trace from the start: 26 steps move sequenceIndex from 0 to 26. The next 27 steps clamp
        // it and show animation frames 0..26, and the 54th step returns true. That is about 180
        // updates at 0.3 per update.
        frameAccumulator += frameStep;
        if (frameAccumulator >= 1.0f) {
            frameAccumulator -= 1.0f;
            sequenceIndex++;
            // From here sequenceIndex stays on the last entry, so onRender keeps drawing the final
            // CreditFrame while the sprite frames play.
            if (sequenceIndex >= animationSequence.size()) {
                sequenceIndex = animationSequence.size() - 1;
                // Holds the last frame and reports completion; later calls keep returning true on
                // each step.
                if (spriteIndex >= animationFrames.length) {
                    spriteIndex = animationFrames.length - 1;
                    this.animationView.setSprite(animationFrames[spriteIndex]);
                    return true;
                }
                this.animationView.setSprite(animationFrames[spriteIndex]);
                spriteIndex++;
            }
        }
        return false;
    }

    /**
     * onActivate calls this on every update until it returns true, so game.init() also runs on
     * each of those calls, while the thread is created and started only once.
     */
    private boolean startLoading() {
        game.init();
        if (this.loadThread == null) {
            this.loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The saved checkpoint, default "1", picks the level to start; values above 40
                    // fall back to 1 (for example "41" -> 1).
                    int launchLevel = Integer.parseInt(GamePrefs.getString("checkpoint_to_play", "1"));
                    if (launchLevel > 40) launchLevel = 1;
                    game.startLevel(launchLevel);
                }
            });
            this.loadThread.start();
        }
        // true once the thread has finished, whether startLevel returned normally or threw.
        return this.loadThread.isAlive() ? false : true;
    }

    @Override
    protected void onActivate() {
        // Every 31 updates, one of the background's two sprites is picked through
        // AnimRegistry.randomIndex(2), which makes the lit and unlit backgrounds flicker.
        if (isHighRes) {
            if (--this.backgroundFlickerTimer < 0) {
                this.backgroundFlickerTimer = 30;
                this.backgroundView.setFrame(AnimRegistry.randomIndex(2));
            }
        }
        // Once a touch has installed a transition, only the transition is updated; loading and
        // animation no longer advance.
        if (transition != null) {
            transition.update();
            if (transition.getState() == 1) {
                if (!GameManager.isFreeVersion) {
                    // In the non-free version an interstitial is requested when the saved
                    // launchCount exceeds 2 and GameManager.initialized is false; the 500 ms sleep
                    // then blocks the caller.
                    if (Integer.parseInt(GamePrefs.getString("launchCount", "1")) > 2) {
                        if (!GameManager.initialized) {
                            GameManager.showInterstitialAd();
                        }
                    }
                    AnimRegistry.sleep(500L);
                }
                // State 2 is set before the switch, so later updates do not handle state 1 again.
                transition.setState(2);
                goToNextScreen();
            }
            return;
        }
        // loadStarted comes from onRender, so loading cannot begin before the intros and the
        // fade-in have finished.
        if (loadStarted && !this.loadingDone) {
            this.loadingDone = startLoading();
        }
        if (this.loadingDone) {
            // Once shown, the prompt stays; on high-res it waits for the intro animation to finish.
            touchPromptVisible = touchPromptVisible || !isHighRes || advanceAnimation();
        }
    }

    @Override
    public void onAnimationEvent(int itemId) {
    }

    @Override
    public void onMessage(int msgId, float delay, String data) {
    }

    @Override
    public void onPointerMove(int x, int y) {
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // Touches before the prompt are ignored; later touches reassign the same overlay.
        if (touchPromptVisible) {
            transition = game.tipsOverlay;
        }
    }

    @Override
    protected void onRender(PolygonSpriteBatch batch) {
        // In the free version the loading intro plays on its own and blocks the company intro
        // until it ends. Otherwise both intros draw in the same frame and each steps the shared
        // fadeAlpha.
        if (isHighRes) {
            if (drawLoadingIntro(batch) && GameManager.isFreeVersion) return;
            if (drawCompanyIntro(batch)) return;
        }
        // The steady scene below is drawn only after every intro and fade stage has returned
        // false.
        if (drawMainMenu(batch)) return;
        if (isHighRes) {
            // Before loading ends this draws entry 0, because sequenceIndex advances only once
            // loadingDone is true.
            CreditFrame currentLayer = this.animationSequence.get(sequenceIndex);
            currentLayer.draw(batch);
        } else {
            for (RenderItem item : this.layers) {
                ((SpriteButton) item.content).renderTinted(batch, 255, 255, 255, 255);
            }
        }
        // The dots cycle "", ".", "..", "...": the first change comes on the 32nd frame and each
        // later one 31 frames after the previous.
        if (!this.loadingDone) {
            if (dotTimer < 0) {
                if (dots.equals("")) {
                    dots = ".";
                } else if (dots.equals(".")) {
                    dots = "..";
                } else if (dots.equals("..")) {
                    dots = "...";
                } else if (dots.equals("...")) {
                    dots = "";
                }
                dotTimer = 30;
            }
            dotTimer--;
            loadingLabel.setText("Loading" + dots);
            loadingLabel.drawAt(batch, 640.0f, 650.0f);
            headphoneLabel.drawAt(batch, 640.0f, 720.0f);
            // Setting this here means the load starts only after the first frame of the steady
            // scene has been drawn.
            loadStarted = true;
        } else {
            // While a transition is active it is drawn in place of the prompt.
            if (transition != null) {
                transition.draw(batch);
                return;
            }
            if (touchPromptVisible) {
                // Overwrites the constructor's text on every frame, so the shown wording is the
                // one set here.
                touchLabel.setText("Touch to continue");
                touchLabel.drawAt(batch, 640.0f, 650.0f);
                return;
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTouchUp(int x, int y, int id) {
    }

    @Override
    protected void onRenderOverlay(PolygonSpriteBatch batch) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchDragged(int x, int y, int deltaY) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    public void disposeStartAtlas() {
        // Every sprite created in this screen was loaded through this loader.
        loader.dispose();
    }

    public void goToNextScreen() {
        // The choice between debugScreen and null depends on world.currentCheckpoint and on whether
        // touch controls are active.
        if (MainScreen.world.currentCheckpoint == 1 && game.activeControls == game.touchControls) {
            game.setScreen(game.debugScreen);
        } else {
            game.setScreen((BaseScreen) null);
        }
        // The loader is disposed only after setScreen has moved away from this screen; then the
        // menu reference is cleared and the world reset.
        disposeStartAtlas();
        game.menuScreen = null;
        MainScreen.world.reset();
    }
}
