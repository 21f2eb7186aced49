package common.cache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Resource cache handler. Loads resources through registered type handlers
 * and keeps reference-counted instances of the loaded resources.
 */
public class ResourceCache extends PakUtil
{
	/** Type Basic */
	public final static Integer		TYPE_BASIC		= new Integer(1);
	/** Type Bitmap */
	public final static Integer		TYPE_BITMAP		= new Integer(2);
	/** Type String */
	public final static Integer		TYPE_TEXT		= new Integer(3);
	/** Type Sprite Frames */
	public final static Integer		TYPE_FRAMES		= new Integer(4);
	/** Type Custom */
	public final static Integer		TYPE_CUSTOM		= new Integer(16);
	/** Type Font */
	public final static Integer		TYPE_FONT		= new Integer(7);
	/** Type PNG */
	public final static Integer		TYPE_PNG		= new Integer(8);
	/** Type Loader */
	public final static Integer		TYPE_LOADER	    = new Integer(9);

	private static SoundPlayer 	platform;
	private static Hashtable	typeHandlers	= new Hashtable();
	private static Hashtable	cache			= new Hashtable();

	/**
	 * Shared lookup key, re-pointed at each requested hash. It is never stored in the cache;
	 * stored entries get their own IntHolder key.
	 */
	private static IntHolder	keyHolder		= new IntHolder();

	private ResourceCache()
	{
	}

	public static BaseResource load(Integer type, String name)
	{
		return load(type, name, null);
	}

	public static BaseResource load(Integer type, String name, byte[] palette)
	{
		return load(type, name, palette, false);
	}

	/**
	 * Loads a resource, reusing the cached instance when there is one.
	 * 
	 * @param type     Type of the expected resource
	 * @param name     Entry name of the resource
	 * @param palette  A palette to apply to the loaded image
	 * @param noCache  Flag the resource as transient only (not cached)
	 * @return         An instance of the loaded resource
	 */
	public static BaseResource load(Integer type, String name, byte[] palette,
									boolean noCache)
	{
		// Entries are keyed by the name and the palette, so a recoloured load gets its own
		// instance. The type is not part of the key.
		int hash = StringHash.hash(name) ^ java.util.Arrays.hashCode(palette);
		BaseResource resource;
		keyHolder.setValue(hash);

		if (!noCache)
		{
			resource = (BaseResource) cache.get(keyHolder);

			if (resource != null)
			{
				// Each cache hit adds one reference.
				resource.refCount++;
				return resource;
			}
		}

		// Unknown type requested
		if (!typeHandlers.containsKey(type))
		{
			return null;
		}

		// Load the raw entry
		byte[] bytes = loadEntry(name);

		// Entry not found
		if (bytes == null)
		{
			return null;
		}

		if (TYPE_TEXT.equals(type))
		{
			// The registered handler acts as a factory; createFrom builds the instance that is
			// returned.
			resource = (BaseResource) typeHandlers.get(type);
			resource = resource.createFrom(bytes, name, palette);
		}
		else
		{
			// Other handlers receive the name up to the first '/'. For example, "gfx/hero.png"
			// passes "gfx", and a name without '/' passes an empty name.
			int ddpos = name.indexOf('/');
			resource = (BaseResource) typeHandlers.get(type);
			resource = resource.createFrom(bytes, name.substring(0, (ddpos < 0
																  ? 0
																  : ddpos)),
										   palette);
		}

		if (resource == null)
		{
			return null;
		}

		if (!noCache)
		{
			// A fresh key is needed because keyHolder changes on every load.
			cache.put(new IntHolder(hash), resource);
			// A newly cached resource starts with one reference. Uncached resources are not
			// counted.
			resource.refCount = 1;
		}

		return resource;
	}

	/**
	 * Must run before load, otherwise no handler is registered and load returns null.
	 */
	public static void init()
	{
		platform = SoundPlayer.create();
		registerHandler(TYPE_FRAMES, new FrameSet());
		registerHandler(TYPE_TEXT, new StringTable());
		registerHandler(TYPE_PNG, new PngImage());
		registerHandler(TYPE_LOADER, new Sprite());
	}

	public static void release(BaseResource resource)
	{
		release(resource, false);
	}
	
	/**
	 * Drops one reference to a cached resource and releases it when no
	 * reference is left. A forced release frees the resource directly.
	 */
	public static void release(BaseResource resource, boolean force)
	{
		BaseResource res;
		Object       key;
		
		// A non-forced release of a resource that is not in the cache does nothing.
		if(!force)
		{
			Enumeration enm = cache.keys();

			while (enm.hasMoreElements())
			{
				key = enm.nextElement();
				res = (BaseResource) cache.get(key);
	
				if (res.equals(resource))
				{
					resource.refCount--;
	
					// Other references remain, so the entry stays cached.
					if (resource.refCount != 0)
					{
						break;
					}
	
					cache.remove(key);
					resource.release();
	
					break;
				}
			}
		}
		else if(resource != null)
		{
			// A forced release also drops any cache entry, so the next load builds a new instance.
			cache.values().remove(resource);
			resource.release();			
		}		
	}

	public static boolean registerHandler(Integer type, BaseResource handler)
	{
		// The first registration for a type wins; later ones return false.
		if (!typeHandlers.containsKey(type))
		{
			typeHandlers.put(type, handler);
			return true;
		}
		else
		{
			return false;
		}
	}

	public static SoundPlayer getPlatform()
	{
		return platform;
	}

	public static void clearCache()
	{
		BaseResource res;
		Object       key = null;
		Enumeration enm = cache.keys();

		while (enm.hasMoreElements())
		{
			key = enm.nextElement();
			res = (BaseResource) cache.get(key);
			// A release below may already have dropped an entry the enumeration still yields.
			if (res == null) continue;
			// Every entry is released, whatever references remain.
			res.refCount = 0;
			// Hashtable's key Enumeration is not fail-fast, so removing entries while enumerating
			// does not throw.
			cache.remove(key);
			res.release();
		}
	}
}
