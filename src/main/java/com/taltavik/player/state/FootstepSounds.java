/*
 * Keeps per-surface sets of loaded step sounds and plays from whichever set is current.
 * loadSurface builds a SoundCycler once per surface name, setSurface points currentSet at one of
 * those fields, and playStep forwards to currentSet. A set has to be loaded before it is selected
 * and played, and the two metal variants reuse the metal set's sound array.
 */
package com.taltavik.player.state;

import com.taltavik.engine.SoundEffect;

public class FootstepSounds {
	
	/**
	 * Each field stays null until loadSurface is called with its name.
	 */
	public SoundCycler concreteSet, grassSet, metalSet, dustBinMetalSet, carMetalSet, woodenBoxSet, metalDuctSet, chainClimbSet, chainSwingSet;
	public SoundCycler currentSet;
	
	/**
	 * Loads five surfaces up front and selects concrete, so playStep works right after
	 * construction; grass, dustBinMetal, carMetal and metalDuct wait for later loadSurface calls.
	 * The player argument is not read.
	 */
	public FootstepSounds(Player player) {
		loadSurface("concrete");
		loadSurface("metal");
		loadSurface("woodenBox");
		loadSurface("chainClimb");
		loadSurface("chainSwing");
		currentSet = concreteSet;
	}
	
	/**
	 * Only switches the reference and never loads, so a name whose set was not loaded makes
	 * currentSet null. An unknown name such as "sand" matches no branch and leaves currentSet as
	 * it was. Matching is exact and case sensitive.
	 */
	public void setSurface(String name) {

		if (name.equals("concrete")) {
			currentSet = concreteSet;
		} else if (name.equals("metal")) {
			currentSet = metalSet;
		} else if (name.equals("grass")) {
			currentSet = grassSet;
		} else if (name.equals("dustBinMetal")) {
			currentSet = dustBinMetalSet;
		} else if (name.equals("carMetal")) {
			currentSet = carMetalSet;
		} else if (name.equals("woodenBox")) {
			currentSet = woodenBoxSet;
		} else if (name.equals("chainClimb")) {
			currentSet = chainClimbSet;
		} else if (name.equals("chainSwing")) {
			currentSet = chainSwingSet;
		} else if (name.equals("metalDuct")) {
			currentSet = metalDuctSet;
		}
	}

	/**
	 * Inputs 1, 2 and 3 advance the current set with nextSound, input 4 plays its fallback, and
	 * any other value plays nothing and returns false. playerDirection and surface are not read,
	 * so the surface must be chosen beforehand with setSurface.
	 */
	public boolean playStep(int playerInput, float playerDirection, String surface) {
		switch (playerInput) {
		case 1:
		case 2:
		case 3:
			currentSet.nextSound();
			return true;
		case 4:
			currentSet.playFallback();
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Builds a set only while its field is still null, so a repeated call loads nothing new; an
	 * unknown name does nothing. Each effect is created with 1.0f and loaded at once.
	 */
	public void loadSurface(String name) {
		if (name.equals("concrete")) {
			if (concreteSet == null) {
				concreteSet = new SoundCycler();
				concreteSet.sounds = new SoundEffect[] { 						
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_1" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_2" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_3" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_4" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_5" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_6" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_7" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_8" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_9" ).load(),
						SoundEffect.create(1.0f, "audio/sound/player/concrete/step_10" ).load()						
						};

				// The fallback is a separate effect created from the same step_10 path as the last
				// array entry.
				concreteSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/concrete/step_10").load();
			}
		} else if (name.equals("metal")) {
			if (metalSet == null) {
				metalSet = new SoundCycler();
				metalSet.sounds = new SoundEffect[] {
						SoundEffect.create(1.0f, "audio/sound/player/metal/step_1").load(),
						SoundEffect.create(1.0f, "audio/sound/player/metal/step_2").load(),
						SoundEffect.create(1.0f, "audio/sound/player/metal/step_3").load(),
						SoundEffect.create(1.0f, "audio/sound/player/metal/step_4").load(),
						SoundEffect.create(1.0f, "audio/sound/player/metal/step_5").load()
						};
				metalSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/metal/step_5").load();
			}
		} else if (name.equals("grass")) {
			if (grassSet == null) {
				grassSet = new SoundCycler();
				grassSet.sounds = new SoundEffect[] { 
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_1").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_2").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_3").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_4").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_5").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_6").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_7").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_8").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_9").load(),
						SoundEffect.create(1.0f, "audio/sound/player/grass/step_10").load()};
				
				grassSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/grass/step_3").load();
			}
		} else if (name.equals("dustBinMetal")) {
			if (dustBinMetalSet == null) {
				dustBinMetalSet = new SoundCycler();
				// Shares metalSet's array instead of loading new steps, so metalSet must be loaded
				// first or this line throws a NullPointerException; only the land fallback is
				// specific to this surface.
				dustBinMetalSet.sounds = metalSet.sounds;
				dustBinMetalSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/dustBinMetal/land").load();
			}
		}  else if (name.equals("carMetal")) {
			if (carMetalSet == null) {
				carMetalSet = new SoundCycler();
				// Same sharing as dustBinMetal, with the same need for metalSet.
				carMetalSet.sounds = metalSet.sounds;
				carMetalSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/carMetal/land").load();
			}
		} else if (name.equals("woodenBox")) {
			if (woodenBoxSet == null) {
				woodenBoxSet = new SoundCycler();
				woodenBoxSet.sounds = new SoundEffect[] {
						SoundEffect.create(1.0f, "audio/sound/player/woodenBox/step_1").load(),
						SoundEffect.create(1.0f, "audio/sound/player/woodenBox/step_2").load(),
						};
				woodenBoxSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/woodenBox/land").load();
			}
		} else if (name.equals("chainClimb")) {
			if (chainClimbSet == null) {
				chainClimbSet = new SoundCycler();
				chainClimbSet.sounds = new SoundEffect[] {
						SoundEffect.create(1.0f, "audio/sound/player/chainClimb/climb").load()
				};
				chainClimbSet.fallbackSound = SoundEffect.create(1.0f, "audio/sound/player/chainClimb/grab").load();
			}
		} else if (name.equals("chainSwing")) {
			if (chainSwingSet == null) {
				chainSwingSet = new SoundCycler();
				chainSwingSet.sounds = new SoundEffect[] {
						SoundEffect.create(1.0f, "audio/sound/player/chainSwing/swing_1").load(),
						SoundEffect.create(1.0f, "audio/sound/player/chainSwing/swing_2").load()
				};
			}
		} else if (name.equals("metalDuct")) {
			if (metalDuctSet == null) {
				metalDuctSet = new SoundCycler();
				// The constructor does not load metalDuct, so this branch runs only when a caller
				// asks for it by name.
				metalDuctSet.sounds = new SoundEffect[] {
						SoundEffect.create(1.0f, "audio/sound/player/metalDuct/step_1").load(), 
						SoundEffect.create(1.0f, "audio/sound/player/metalDuct/step_2").load()
				};
			}
		}
	}
}
