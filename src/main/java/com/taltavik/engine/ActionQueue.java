package com.taltavik.engine;

/**
 * A queue of actions; it is a ListWrapper under another name.
 */
public class ActionQueue<T> extends ListWrapper<T> {
}
