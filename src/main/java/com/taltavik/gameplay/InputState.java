package com.taltavik.gameplay;

/**
 * Whether game input is taken. It starts inactive on every initialisation.
 */
public class InputState {
    /**
     * A static, shared by the whole game; Java starts it false.
     */
    public static boolean active;
}
