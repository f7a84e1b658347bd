/*
 * Lookup of services by string key, typed by the caller, plus clear.
 */
package com.samsung.smartview.app;

public interface ServiceRegistry
{
	<T> T get(String key);

	void clear();
}
