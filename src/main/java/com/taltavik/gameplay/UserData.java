/*
 * Label attached as Box2D user data: it holds a tag naming the owner, an item queue, an enabled
 * flag that starts false, and a property dictionary.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;

/**
 * User data attached to physics bodies, fixtures and joints.
 */
public class UserData
{
	public GameObject parent;
	public ActionQueue<Object> items;
	public boolean enabled;
	public String tag;
	public Dictionary<Object, Object> properties;

	public UserData(String tag)
	{
		items = new ActionQueue<>();
		enabled = false;

		this.tag = tag;
		properties = new Dictionary<>();
	}

	public UserData(String tag, Dictionary<Object, Object> dict)
	{
		items = new ActionQueue<>();
		enabled = false;

		this.tag = tag;
		// Stores the given dictionary itself, so changes are shared with the caller, and a null
		// argument leaves properties null.
		properties = dict;
	}
}
