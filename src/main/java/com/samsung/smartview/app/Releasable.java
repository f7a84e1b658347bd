/*
 * A single release method, through which a registry frees each service it holds.
 */
package com.samsung.smartview.app;

public interface Releasable
{
	void release();
}
