package com.samsung.smartview.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <p>Replaces the handlers of the root java logger with the given ones.</p>
 * 
 */
public final class LogHandlers
{
    /**
     * <p>Removes all handlers of the root java logger and adds the given handlers to it.</p>
     * 
     * @param handlers
     */
    public static void setHandlers(final Handler... handlers)
    {
        final LogManager logManager = LogManager.getLogManager();
        // The empty name selects the root logger. If it is absent, nothing is changed.
        final Logger rootLogger = logManager.getLogger("");
        if (rootLogger != null)
        {
            // first remove all the root logger handlers.
            final Handler[] removeHandlers = rootLogger.getHandlers();
            for (final Handler handler : removeHandlers)
            {
                // Handlers are removed while looping over the array read before the loop, not over
                // the logger's live list.
                rootLogger.removeHandler(handler);
            }

            // now, add all the handlers given.
            for (final Handler handler : handlers)
            {
                // With no arguments, the root logger is left with no handlers at all.
                rootLogger.addHandler(handler);
            }
        }
    }
}
