package com.taltavik.gameobject.input;

import com.taltavik.gameobject.MainScreen;

/**
 * The control mode the player has chosen, for objects drawn only with one scheme (swipe-only or
 * d-pad-only hints). Read from the active controls, so it follows a change in the controls panel
 * without touching the preferences.
 */
public class InputDevice {
    public static final InputDevice instance = new InputDevice();
    public final Controls controls = new Controls();

    public static class Controls {
        /**
         * @return 1 for the swipe scheme, 2 for the d-pad scheme, 0 before a level has built its
         * controls
         */
        public int getMode() {
            // Before any screen or level has set up its controls there is no mode to read.
            if (MainScreen.instance == null || MainScreen.instance.activeControls == null) {
                return 0;
            }
            // The mode number is the active controls' touch count: 1 for swipe, 2 for d-pad.
            return MainScreen.instance.activeControls.getTouchCount();
        }
    }
}
