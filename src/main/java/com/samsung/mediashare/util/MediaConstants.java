/*
 * Collects shared values: media type codes and names, playback state codes 0 through 6, a request
 * code, preference file and key names, item size in dp, and timing in milliseconds.
 */
package com.samsung.mediashare.util;

public class MediaConstants
{
   /**
    * None of these fields is final, so any code can reassign them, and they are not compile-time
    * constants, so they cannot serve as switch case labels.
    */
   public static int IMAGE_TYPE = 0;
   public static int AUDIO_TYPE = 1;
   public static int VIDEO_TYPE = 2;

   public static String IMAGE_NAME = "image";
   public static String AUDIO_NAME = "audio";
   public static String VIDEO_NAME = "video";

   public static int STATE_IDLE = 0;
   public static int STATE_ACTIVE = 1;
   public static int STATE_PAUSED = 2;
   public static int STATE_STOPPED = 3;
   public static int STATE_BUFFERING = 4;
   public static int STATE_ERROR = 5;
   public static int STATE_COMPLETED = 6;

   public static int REQUEST_CODE = 17;

   public static String PREFERENCES_NAME = "com.mediashare.preferences";
   public static String SPEED_QUEUE_KEY = "com.mediashare.queue.speed";
   public static String EFFECT_QUEUE_KEY = "com.mediashare.queue.effect";

   public static String DEFAULT_QUALITY_VALUE = "medium";

   public static String NO_VALUE = "none";

   public static String SPEED_KEY = "speed";
   public static String EFFECT_KEY = "effect";

   public static int ITEM_WIDTH_DP = 220;
   public static int ITEM_HEIGHT_DP = 120;

   public static String SHOW_BROWSE_KEY = "showBrowse";
   public static String FIRST_TIME_KEY = "firstTime";
   public static String HIDE_GUIDE_KEY = "hideGuide";
   public static String HIDE_GUIDE_DETAIL_KEY = "hideGuideDetail";

   /**
    * 90000 ms is a 90-second timeout and 1000 ms a one-second interval, so 90 intervals fit in one
    * timeout.
    */
   public static long TIMEOUT_MILLIS = 90000;
   public static long INTERVAL_MILLIS = 1000;

   public static String NOT_SUPPORTED_VALUE = "not_supported";

}
