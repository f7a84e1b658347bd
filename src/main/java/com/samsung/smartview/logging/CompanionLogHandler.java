/*
 * Publishes java.util.logging records to the Android log: publish formats each record with the
 * shared RecordFormatter, maps its Level to an Android priority and writes it under the fixed tag
 * Companion[Java]. A RuntimeException thrown while formatting or writing is reported through Log.e
 * rather than passed back to the logger. close and flush have nothing to release because nothing
 * is buffered.
 */
package com.samsung.smartview.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>A {@code CompanionLogHandler} is a {@code java.util.logging} handler that publishes
 * log records to {@link Log}.</p>
 * 
 */
public class CompanionLogHandler extends Handler
{
    /**
     * One stateless formatter shared by every handler instance.
     */
    private static final Formatter formatter = new RecordFormatter();

    private static String formatMessage(String logger, String sourceMethodName, String msg)
    {
        // Example: logger CompanionActivity, method onStart and message hi give [CompanionActivity
        // : onStart] : hi; a null logger name yields the message alone.
        return logger != null ? "[" + logger + " : " + sourceMethodName + "] : " + msg : msg;
    }

    public CompanionLogHandler()
    {
        super();
        setFormatter(formatter);
    }

    @Override
    public void close()
    {
        // nothing.
    }

    @Override
    public void flush()
    {
        // nothing.
    }

    @Override
    public void publish(final LogRecord record)
    {
        try
        {
            final String tag = "Companion[Java]";
            final int priority = toAndroidPriority(record.getLevel());
            final String msg = getFormatter().format(record);
            Log.println(priority, tag, msg);
        }
        catch (final RuntimeException e)
        {
            Log.e("CompanionAndroidHandler", "Error logging message.", e);
        }
    }

    /**
     * Converts a {@link Level} into an Android log level.
     */
    static int toAndroidPriority(final Level logLevel)
    {
        // Checked from the highest threshold down, so each level lands in the first band it
        // reaches: FINE (500) is below CONFIG (700) and maps to VERBOSE, while a custom level of
        // 850 maps to INFO.
        final int value = logLevel.intValue();
        if (value >= Level.SEVERE.intValue())
        {
            return Log.ERROR;
        }
        else if (value >= Level.WARNING.intValue())
        {
            return Log.WARN;
        }
        else if (value >= Level.INFO.intValue())
        {
            return Log.INFO;
        }
        else if (value >= Level.CONFIG.intValue())
        {
            return Log.DEBUG;
        }
        else
        {
            return Log.VERBOSE;
        }
    }

    /**
     * <p>A {@link Formatter} that formats log records as such (msg only is used if throwable is null):<br/>
     * {@code logger message}<br/>
     * {@code plus formatted throwable}</p>
     * 
     */
    static class RecordFormatter extends Formatter
    {
        @Override
        public String format(LogRecord record)
        {
            String logger = record.getLoggerName();
            if (logger != null)
            {
                // Long names keep only the part after the last dot, so
                // com.example.app.CompanionActivity becomes CompanionActivity; a name with no dot
                // gives lastIndexOf -1 and stays whole.
                if (logger.length() > 23)
                {
                    int idx = logger.lastIndexOf(".");
                    logger = logger.substring(idx + 1);
                }
            }

            String msg;
            if (record.getParameters() != null)
            {
                // Parameters are appended, not substituted: message m with parameters 1 and a
                // becomes m [1, a].
                msg =
                    CompanionLogHandler.formatMessage(logger, record.getSourceMethodName(), record.getMessage() + " "
                        + Arrays.toString(record.getParameters()));
            }
            else
            {
                msg = CompanionLogHandler.formatMessage(logger, record.getSourceMethodName(), record.getMessage());
            }
            Throwable ex = record.getThrown();
            if (null != ex)
            {
                // With a throwable, the result is the message, a newline, then the full stack
                // trace.
                StringWriter writer = new StringWriter();
                PrintWriter pw = new PrintWriter(writer);

                writer.write(msg);
                writer.write("\n");

                ex.printStackTrace(pw);
                pw.flush();

                msg = writer.toString();
            }
            return msg;
        }
    }
}
