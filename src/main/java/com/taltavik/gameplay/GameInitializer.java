/*
 * Brings the game to a starting state in one fixed order. It resets the app state, then core
 * registries and preferences, physics pools and settings, input, then music, sounds and named
 * sound effects, switch actions, per-hazard assets, the English language and the actor pool. Later
 * steps may depend on earlier ones; TextureCache in particular needs its init before any load.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.AnimRegistry;
import com.taltavik.engine.GameApp;
import com.taltavik.engine.GamePrefs;
import com.taltavik.engine.MusicTrack;
import com.taltavik.engine.Sprite;
import com.taltavik.engine.SoundEffect;
import com.taltavik.gameobject.ActorUtil;
import com.taltavik.gameobject.LiftPlatform;
import com.taltavik.hazards.ElectricBeam;
import com.taltavik.hazards.Ladder;
import com.taltavik.hazards.Laser;
import com.taltavik.hazards.Portal;
import com.taltavik.portal.acid.AcidDrop;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.d.switches.ActionManager;
import com.taltavik.d.switches.ToggleSwitch;
import com.taltavik.d.switches.LeverSwitch;
import com.taltavik.d.switches.WeightSwitch;
import com.taltavik.localization.Localization;

public class GameInitializer {
	
	public static void initialize() {
		GameApp.resetState();
		
		AnimRegistry.init();
		Sprite.init();
		GamePrefs.init();
		PhysicsFactory.initPools();
		GameSettings.init();
		
		resetInput();
		
		// init music and sounds
		MusicTrack.init();
		SoundEffect.init();
		// init creates the dictionary that the following load calls write into, so it must come
		// first.
		TextureCache.init();
		TextureCache.load("playerJump", "audio/sound/playerJump");
		TextureCache.load("ladderClimb", "audio/sound/ladderClimb");
		TextureCache.load("leverSwitch", "audio/sound/leverSwitch");
		TextureCache.load("playerDie", "audio/sound/playerDie");
		
		// init switch stuff
		ActionManager.initialize();
		
		// initialise level objects
		ElectricBeam.releaseAssets();
		Laser.unloadResources();
		Portal.load();
		LiftPlatform.loadSounds();
		AcidDrop.loadSound();
		AcidTrap.unload();
		LeverSwitch.releaseImages();
		ToggleSwitch.releaseImages();
		WeightSwitch.releaseImages();
		Ladder.unload();
		
		Localization.setLanguage(Localization.Language.english);
		
		ActorUtil.init();
		// The actor pool is reset right after ActorUtil.init, so no pooled actors carry over into
		// the new game.
		ActorUtil.pool.reset();
	}
	
	public static void resetInput() {
		// Kept public so input can be reset on its own without a full initialize.
		InputState.active = false;
	}
}
