package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.taltavik.gameplay.GeometryUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A named group of textures: the Sprites built with it share its textures, and dispose()
 * releases them all together. Each image is kept as a texture of its own, so the page size the
 * group is made with is only an upper bound the screens plan their images for.
 */
public class ResourceLoader implements Disposable {
	/**
	 * Groups that have loaded at least one texture; a group joins on its first load and leaves on
	 * dispose.
	 */
	private static final Array<ResourceLoader> loaders = new Array<ResourceLoader>();

	private final String name;
	private final ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();

	/**
	 * @param name name of the group
	 * @param pageWidth width of a page the group's images fit in
	 * @param pageHeight height of a page the group's images fit in
	 * @param padding pixels between images
	 * @param mipmaps whether the textures get mipmaps
	 */
	public ResourceLoader(String name, int pageWidth, int pageHeight, int padding, boolean mipmaps) {
		this.name = name;
	}

	/**
	 * @return the texture of an image file, loaded on first use
	 */
	Texture load(String file, boolean pixelSnap) {
		// Lock order is always loaders, then a group, as in isLoaded; taking them the other way
		// round could deadlock.
		synchronized (loaders) {
			// Identity check; a disposed group that loads again joins again.
			if (!loaders.contains(this, true)) {
				loaders.add(this);
			}
		}
		synchronized (this) {
			return loadTexture(file, pixelSnap);
		}
	}

	private Texture loadTexture(final String file, final boolean pixelSnap) {
		Texture texture = textures.get(file);
		if (texture == null) {
			if (Thread.currentThread().getId() == GameApp.mainThreadId) {
				texture = newTexture(file, pixelSnap);
			} else {
				// A loader thread: the texture is made on the main thread, which holds the GL context.
				final AtomicReference<Texture> made = new AtomicReference<Texture>();
				GeometryUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						made.set(newTexture(file, pixelSnap));
					}
				});
				// Polls every 10 ms while holding this group's lock, so the main thread must be
				// free to run the task.
				while (made.get() == null) {
					AnimRegistry.sleep(10);
				}
				texture = made.get();
			}
			// Cached by file only: a later load of the same file with another pixelSnap gets the
			// first texture's filter.
			textures.put(file, texture);
		}
		return texture;
	}

	private static Texture newTexture(String file, boolean pixelSnap) {
		Texture texture = new Texture(Gdx.files.internal(file));
		if (pixelSnap) {
			// Nearest keeps pixel edges hard when scaled; Linear smooths them.
			texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		} else {
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return texture;
	}

	/**
	 * @return true if any group has loaded the file
	 */
	static boolean isLoaded(String file) {
		synchronized (loaders) {
			for (ResourceLoader loader : loaders) {
				synchronized (loader) {
					if (loader.textures.containsKey(file)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Releases the textures of every group.
	 */
	static void disposeAll() {
		synchronized (loaders) {
			// A copy, because dispose removes each group from loaders during the loop.
			for (ResourceLoader loader : loaders.toArray(ResourceLoader.class)) {
				loader.dispose();
			}
		}
	}

	/**
	 * Releases every texture of the group; its Sprites can no longer be drawn.
	 */
	@Override
	public void dispose() {
		synchronized (loaders) {
			// Removed first, so isLoaded stops reporting this group's files before they are
			// released.
			loaders.removeValue(this, true);
		}
		synchronized (this) {
			for (Texture texture : textures.values()) {
				texture.dispose();
			}
			textures.clear();
		}
	}

	@Override
	public String toString() {
		return "ResourceLoader{" + name + "}";
	}
}
