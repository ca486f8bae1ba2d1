/*
 * Holds the parent an object follows, with optional offsets.
 */
package com.taltavik.gameplay;

public class ObjectLink {
    public Position positionOffset;
    public Position rotationOffset;
    public GameObject parent;

    public ObjectLink(GameObject gameObject) {
        this.parent = gameObject;
    }
}
