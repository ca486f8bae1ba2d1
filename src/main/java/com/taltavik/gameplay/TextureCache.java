/*
 * Keeps SoundEffect objects in a static dictionary by name. init must run before get or load,
 * since both use the dictionary it creates. load creates the effect, loads it and stores it,
 * replacing any earlier entry with that name. get returns the given fallback when the name is
 * absent.
 */
package com.taltavik.gameplay;

import com.taltavik.engine.Dictionary;
import com.taltavik.engine.SoundEffect;

public class TextureCache {
	private static Dictionary<String, SoundEffect> textures;

	public static SoundEffect get(String textureName, SoundEffect texture) {
		return textures.getOrDefault(textureName, texture);
	}

	public static SoundEffect load(String name, String file) {
		SoundEffect texture = SoundEffect.create(1,file);
		texture.load();
		textures.put(name, texture);

		return texture;
	}

	public static void init() {
		textures = new Dictionary<String, SoundEffect>();
	}
}
