/*
 * Holds services under string keys in a concurrent map; get casts an entry to the caller's type,
 * and clear removes and releases every entry.
 */
package com.samsung.smartview.app;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

final class LocalServiceRegistry implements ServiceRegistry
{
	private final Logger logger = Logger.getLogger(LocalServiceRegistry.class.getName());

	private final ConcurrentMap<String, Releasable> services;

	LocalServiceRegistry()
	{
		services = new ConcurrentHashMap<String, Releasable>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key)
	{
		return (T) services.get(key);
	}

	@Override
	public void clear()
	{
		logger.entering(getClass().getSimpleName(), "clear");
		logContents();
		// Each entry is removed before it is released, so the map ends empty and get no longer
		// returns released objects.
		for (String key : services.keySet())
		{
			Releasable releasable = services.remove(key);
			releasable.release();
		}
		logContents();
	}

	void logContents()
	{
		logger.fine("Map: " + services.toString());
	}
}
