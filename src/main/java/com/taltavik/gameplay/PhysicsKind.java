package com.taltavik.gameplay;

/**
 * The category a physics body belongs to.
 */
public enum PhysicsKind {
    /**
     * Declaration order sets the ordinals, with DEFAULT at 0.
     */
    DEFAULT, SENSOR, SOLID, PLATFORM, HAZARD, TRIGGER
}
