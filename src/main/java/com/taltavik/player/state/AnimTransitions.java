/*
 * Registers a fixed table of mix values on the scene's view, one setMix call per ordered pair of
 * animation names, passing the source name, the target name and a float between 0.001 and 0.01.
 * Each pair is directional, so a reverse transition needs its own entry and may carry a different
 * value, and a pair that is not listed here gets nothing from this method.
 */
package com.taltavik.player.state;

import com.taltavik.gameplay.Scene;

class AnimTransitions {

	/**
	 * Every line dereferences scene.view, so the scene must already have its view set; calling
	 * this again repeats the same calls with the same values. Entries are sorted by source name,
	 * which makes a missing pair easy to spot.
	 */
	public static void setupTransitions(Scene scene) {
		// The two slip animations are mixed both ways at 0.005, while airSlip2 to walkInAir uses
		// 0.01 instead of the 0.005 given from airSlip.
		scene.view.setMix("airSlip", "airSlip2", 0.005f);

		scene.view.setMix("airSlip", "walkInAir", 0.005f);

		scene.view.setMix("airSlip", "walkInAirBackward", 0.005f);

		scene.view.setMix("airSlip2", "airSlip", 0.005f);

		scene.view.setMix("airSlip2", "walkInAir", 0.01f);

		scene.view.setMix("climbUpLadder", "edgeHangIdle", 0.005f);

		scene.view.setMix("duckCrawlBackward", "stand", 0.005f);

		scene.view.setMix("duckCrawlForward", "stand", 0.01f);

		scene.view.setMix("handGesture", "stand", 0.01f);

		scene.view.setMix("handGesture", "switch_Grab", 0.01f);

		scene.view.setMix("hangLadder", "edgeHangIdle", 0.005f);

		// Rope climbing out of the idle hang uses 0.001, the smallest value in the table, while
		// every swing out of the same idle uses 0.01, the largest.
		scene.view.setMix("hangRopeIdle", "ropeClimbDown", 0.001f);

		scene.view.setMix("hangRopeIdle", "ropeClimbUp", 0.001f);

		scene.view.setMix("hangRopeIdle", "swingLeft", 0.01f);

		scene.view.setMix("hangRopeIdle", "swingLeftToRight", 0.01f);

		scene.view.setMix("hangRopeIdle", "swingRight", 0.01f);

		scene.view.setMix("hangRopeIdle", "swingRightToLeft", 0.01f);

		scene.view.setMix("hangRopeIdle_end", "ropeClimbUp", 0.005f);

		scene.view.setMix("idleSweat", "handGesture", 0.01f);

		scene.view.setMix("inAir", "hangRopeIdle", 0.01f);

		scene.view.setMix("inAir", "land", 0.005f);

		scene.view.setMix("inAir", "run", 0.003f);

		scene.view.setMix("inAir", "stand", 0.005f);

		scene.view.setMix("inAir", "walkFast", 0.001f);

		scene.view.setMix("inAir", "walkSlow", 0.001f);

		scene.view.setMix("inAirSwingRight", "hangRopeIdle", 0.01f);

		scene.view.setMix("inAir_fall", "hangRopeIdle", 0.01f);

		// Landing from inAir_fall gets 0.008, the only entry with that value; landing from inAir
		// uses 0.005.
		scene.view.setMix("inAir_fall", "land", 0.008f);

		scene.view.setMix("inAir_fall", "run", 0.003f);

		scene.view.setMix("inAir_fall", "stand", 0.001f);

		scene.view.setMix("inAir_fall", "walkFast", 0.001f);

		scene.view.setMix("inAir_fall", "walkSlow", 0.001f);

		scene.view.setMix("land", "run", 0.005f);

		scene.view.setMix("land", "stand", 0.001f);

		scene.view.setMix("pullBox", "pullIdle", 0.01f);

		scene.view.setMix("pullBox", "pushBox", 0.01f);

		scene.view.setMix("pullBox", "run", 0.01f);

		scene.view.setMix("pullBox", "stand", 0.01f);

		scene.view.setMix("pullIdle", "pullBox", 0.001f);

		scene.view.setMix("pullIdle", "pushBox", 0.001f);

		scene.view.setMix("pullIdle", "stand", 0.005f);

		scene.view.setMix("pushBox", "pullIdle", 0.003f);

		scene.view.setMix("pushBox", "pushIdle", 0.003f);

		scene.view.setMix("pushBox", "stand", 0.01f);

		scene.view.setMix("pushIdle", "pullBox", 0.001f);

		scene.view.setMix("ropeClimbDown", "hangRopeIdle", 0.005f);

		scene.view.setMix("ropeClimbDown", "hangRopeIdle_end", 0.005f);

		scene.view.setMix("ropeClimbDown", "ropeClimbUp", 0.01f);

		scene.view.setMix("ropeClimbUp", "hangRopeIdle", 0.005f);

		scene.view.setMix("ropeClimbUp", "ropeClimbDown", 0.01f);

		// From run, the two crawls take 0.004 and duckIdle takes 0.01, while each other target
		// from run uses 0.001.
		scene.view.setMix("run", "duckCrawlBackward", 0.004f);

		scene.view.setMix("run", "duckCrawlForward", 0.004f);

		scene.view.setMix("run", "duckIdle", 0.01f);

		scene.view.setMix("run", "pushBox", 0.001f);

		scene.view.setMix("run", "stand", 0.001f);

		scene.view.setMix("run", "walkFast", 0.001f);

		scene.view.setMix("run", "walkJump", 0.001f);

		scene.view.setMix("run", "walkSlow", 0.001f);

		// From stand, moves into the air, jumps and walks use 0.001, while run, duckIdle and
		// edgeHangIdle use 0.005, and handGesture and pullIdle use 0.01.
		scene.view.setMix("stand", "duckIdle", 0.005f);

		scene.view.setMix("stand", "edgeHangIdle", 0.005f);

		scene.view.setMix("stand", "handGesture", 0.01f);

		scene.view.setMix("stand", "inAir", 0.001f);

		scene.view.setMix("stand", "inAir_fall", 0.001f);

		scene.view.setMix("stand", "pullIdle", 0.01f);

		scene.view.setMix("stand", "run", 0.005f);

		scene.view.setMix("stand", "standJump", 0.001f);

		scene.view.setMix("stand", "walkFast", 0.001f);

		scene.view.setMix("stand", "walkJump", 0.001f);

		scene.view.setMix("stand", "walkSlow", 0.001f);

		scene.view.setMix("standJump", "stand", 0.005f);

		scene.view.setMix("swingLeft", "hangRopeIdle", 0.01f);

		scene.view.setMix("swingRight", "hangRopeIdle", 0.01f);

		scene.view.setMix("switch_Push", "stand", 0.01f);

		scene.view.setMix("walkFast", "pushBox", 0.001f);

		scene.view.setMix("walkFast", "run", 0.001f);

		scene.view.setMix("walkFast", "stand", 0.001f);

		scene.view.setMix("walkFast", "walkJump", 0.001f);

		scene.view.setMix("walkFast", "walkSlow", 0.001f);

		scene.view.setMix("walkInAir", "airSlip", 0.005f);

		scene.view.setMix("walkInAirBackward", "airSlip", 0.005f);

		scene.view.setMix("walkJump", "land", 0.001f);

		// The only entry with 0.002.
		scene.view.setMix("walkJump", "run", 0.002f);

		scene.view.setMix("walkJump", "stand", 0.005f);

		// walkSlow leaves for airSlip and walkInAir at 0.005, but for ground moves such as run,
		// stand or walkFast at 0.001.
		scene.view.setMix("walkSlow", "airSlip", 0.005f);

		scene.view.setMix("walkSlow", "handGesture", 0.01f);

		scene.view.setMix("walkSlow", "pushBox", 0.001f);

		scene.view.setMix("walkSlow", "run", 0.001f);

		scene.view.setMix("walkSlow", "stand", 0.001f);

		scene.view.setMix("walkSlow", "walkFast", 0.001f);

		scene.view.setMix("walkSlow", "walkInAir", 0.005f);

		scene.view.setMix("walkSlow", "walkJump", 0.001f);

	}

}
