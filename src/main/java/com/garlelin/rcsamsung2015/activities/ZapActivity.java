/*
 * Turns touches anywhere on the screen, and optionally the hardware volume keys, into commands for
 * the remote controller that AppServices returns. When no gesture handler exists, onTouchEvent
 * sorts each gesture at finger-up into a vertical swipe, a horizontal swipe or a tap, and sends
 * the matching entry of KeyCodeMap.keys. Ticking the mouse checkbox creates a GestureTouchHandler
 * on the content view; while that handler exists, onTouchEvent ignores every event. The mouse mode
 * flag is kept across recreation through the saved-state bundle. A local broadcast receiver,
 * registered only between onResume and onPause, shows messages as toasts, and analytics hits
 * record screen views and gestures.
 */
package com.garlelin.rcsamsung2015.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.pairing.AppServices;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.samsung.smartview.service.input.KeyCode;
import com.samsung.smartview.service.input.TouchAction;
import com.samsung.smartview.ui.components.view.gesturepanel.GestureTouchHandler;
import com.garlelin.rcsamsung2015.AppHelper;
import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.rcsamsung2015.keymap.KeyCodeMap;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

/**
 * ZapActivity is responsible for gesture controlled remote (mouse and single actions)
 */

public class ZapActivity extends AppCompatActivity {

    /**
     * Bundle key under which mouseMode is saved and restored.
     */
    private static String stateKey = "MouseMode";

    /**
     * Assigned in onCreate, which runs before onResume, the other method that uses it.
     */
    private Tracker tracker;

    /**
     * Written by the checkbox listener and by onRestoreInstanceState.
     */
    private boolean mouseMode = false;
    /**
     * Non-null means the gesture handler owns touches. Only toggleGestureMode creates or clears
     * it.
     */
    GestureTouchHandler gesturePanel = null;

    private PointF touchPoint = new PointF();
    /**
     * Finger-down position, compared with the finger-up position to classify the gesture.
     */
    float downX = 0;
    float downY = 0;

    /**
     * -1 means the slop has not been read yet. It is fetched once, on the first handled touch, and
     * then cached.
     */
    int touchSlop = -1;

    /**
     * Position of the previous move; 0 doubles as "no previous point". Both are reset after each
     * finger-up.
     */
    float lastX = 0;
    float lastY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zap);

        ImageView indicator = (ImageView) findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }

        setupMouseCheckbox();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean keepScreenOn = preferences.getBoolean("keepScreenOn", false);
        if (keepScreenOn && AppHelper.isProVersion()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Track app open event
        GarlelinRCApplication application = (GarlelinRCApplication) getApplication();
		tracker = application.getTracker();
		tracker.setScreenName("Zap");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN reports the event as handled. Moves, finger-up and every event while a
        // gesture handler exists return false.
        boolean isHandled = false;
        
        // Don't check events on mouse mode 
        
        if(gesturePanel == null) {
        	
            float x = event.getX();
            float y = event.getY();

            
            // The hints disappear on the first touch that reaches this code.
            View hints = findViewById(R.id.hints);
            hints.setVisibility(View.GONE);

            if (touchSlop < 0) {
                ViewConfiguration vc = ViewConfiguration.get(this);
                touchSlop = vc.getScaledTouchSlop();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    isHandled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchPoint.x = x;
                    touchPoint.y = y;
                    // The first move after a reset takes itself as the previous point, so its
                    // delta is 0. For example, a first move at (120, 300) sends nothing instead of
                    // jumping from the last gesture.
                    if (lastX == 0) {
                        lastX = x;
                    }
                    if (lastY == 0) {
                        lastY = y;
                    }

                    // Deltas are rounded to whole pixels. A move from y 300.4 to 302.9 gives 2.5,
                    // which rounds to 3. Cursor moves are sent only in mouse mode and only when a
                    // delta is non-zero.
                    int deltaY = Math.round(y - lastY);
                    int deltaX = Math.round(x - lastX);
                    if (mouseMode && (deltaX != 0 || deltaY != 0)) {
                        AppServices.getInstance().getRemoteController().moveCursor(deltaX, deltaY);
                    }

                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    boolean verticalSwipe = false;

                    boolean shiftState = false;
                    float changeY = 0;
                    float changeX = 0;

                    // Android's y axis points down, so a swipe up ends with a smaller y
                    boolean ygreater = (downY > y);
                    // True when the finger moved right.
                    boolean xgreater = (downX < x);

                    if (ygreater) {
                        // moved up
                        changeY = downY - y;
                    } else {
                        // moved down
                        changeY = y - downY;
                    }
                    if (xgreater) {
                        // moved right
                        changeX = x - downX;
                    } else {
                        // moved left
                        changeX = downX - x;
                    }

                    // Ties count as horizontal. Example: down at (100, 500) and up at (130, 300)
                    // gives changeY 200 and changeX 30, so the swipe is vertical and upward, and
                    // action becomes 7.
                    verticalSwipe = (changeY > changeX);
                    // A tap without noticeable movement counts as a long press
                    shiftState = (changeX < touchSlop && changeY < touchSlop);

                    // Index into KeyCodeMap.keys. In mouse mode without a tap it stays 0, which
                    // maps to no key, so nothing is sent.
                    Integer action = 0;
                    // Outside mouse mode, up and down swipes pick indexes 7 and 11, and right and
                    // left swipes pick 18 and 16. A tap still goes through the swipe branch,
                    // showing its icon and logging its event, before being overridden with 15.
                    if (mouseMode == false) {
                        if (verticalSwipe) {
                            action = ygreater ? 7 : 11;
                            if(ygreater){
                                showFeedbackIcon(R.drawable.zapview_feedback_up);
                            }else {
                                showFeedbackIcon(R.drawable.zapview_feedback_down);
                            }
                            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("swipe").setLabel("volume").build());
                        } else {
                            action = xgreater ? 18 : 16;
                            if(xgreater){
                                showFeedbackIcon(R.drawable.zapview_feedback_right);
                            }else {
                                showFeedbackIcon(R.drawable.zapview_feedback_left);
                            }
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                            boolean moveFavorites = preferences.getBoolean("zapmovefavorites", false);
                            tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("swipe").setLabel("channel").build());
                        }
                        if (shiftState) {
                            action = 15;
                            showFeedbackIcon(R.drawable.zapview_feedback_longpress);
                        }

                        // A key is sent for every finger-up outside mouse mode, including taps.
                        AppServices.getInstance().getRemoteController().sendRemoteControlKey(KeyCodeMap.keys.get(action), TouchAction.CLICK, 0);
                    }else {
                        // In mouse mode, only a tap picks index 104. The mouseclick event is
                        // logged on every finger-up, even when no key maps to index 0.
                        if (shiftState) {
                        	action = 104;
                            showFeedbackIcon(R.drawable.zapview_feedback_longpress);
                        }
                        AppServices.getInstance().getRemoteController().sendRemoteControlKey(KeyCodeMap.keys.get(action), TouchAction.CLICK, 0);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("mouseclick").setLabel("left").build());
                    }

                    // Clears the previous point so the next gesture starts without a delta.
                    lastX = lastY = 0;
                    break;
            }
        }
        
        return isHandled;

    }
    
	/**
	 * Shows the mouse mode checkbox and switches the mode when it is toggled
	 */
	protected void setupMouseCheckbox() {
		
        // The checkbox is synced before the listener is attached. On the first call no listener
        // exists yet, so the sync creates no handler. On later calls, such as after a connect
        // broadcast, the existing listener fires only if the checked state changes.
        final CheckBox mouseCheckbox =
                (CheckBox)findViewById(R.id.steerMouse);
        mouseCheckbox.setVisibility(View.VISIBLE);
        mouseCheckbox.setChecked(mouseMode);
        mouseCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
   
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mouseMode = isChecked;
                toggleGestureMode(mouseMode);
            }
            
        });
   
	}

	/**
	 * Toggles the mouse control 
	 */
	protected void toggleGestureMode(boolean enable) {
		
		// The content view is the root the handler is attached to and later detached from.
		final View activitySource = this.findViewById(android.R.id.content);
		
		if (enable) {
			
			// If there is no content view, no handler is created while mouseMode stays true.
			// onTouchEvent then handles the mouse branches itself.
			if(activitySource != null) {
				
	          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	          gesturePanel = new GestureTouchHandler(activitySource);
	          // Sensitivity is stored as a percent string, so "150" becomes a scale of 1.5. A
	          // non-numeric value throws NumberFormatException.
	          float scale = Float.valueOf( preferences.getString("MouseSensitivity", "100") )  / 100;
	          gesturePanel.setScale(scale);
	          String mouseInterval = preferences.getString("MouseFrequency", "100");
	          // The frequency preference is also a string and defaults to "100". Integer.valueOf
	          // throws on a non-integer value.
	          int interval = Integer.valueOf(mouseInterval);
	          gesturePanel.setMoveInterval(interval);
	          gesturePanel.setEventSender(AppServices.getInstance().getRemoteController().getTouchSender());
				
		    }

	    } else {
	    	    	
	         // Detaching and nulling the handler returns touches to onTouchEvent.
	         if (gesturePanel != null) {
	             if (activitySource != null) {
	                 gesturePanel.detach(activitySource);
	             }
	             gesturePanel = null;
	         }
	         
	    }
	}


	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled = true;

        int action = event.getAction();
        int key = event.getKeyCode();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean volumeKeys = preferences.getBoolean("volumeKeys", false);
        // Volume keys are sent to the remote only on key-down with the volumeKeys preference on.
        // In every other case they return false without reaching super, while all other keys go
        // through super.
        switch (key) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeys && action == KeyEvent.ACTION_DOWN) {
                    showFeedbackIcon(R.drawable.button_volup);
                    AppServices.getInstance().getRemoteController().sendRemoteControlKey(KeyCode.KEY_VOLUP, TouchAction.CLICK, 250);
                    isHandled = true;
                } else {
                    isHandled = false;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeys && action == KeyEvent.ACTION_DOWN) {
                    showFeedbackIcon(R.drawable.button_voldn);
                    AppServices.getInstance().getRemoteController().sendRemoteControlKey(KeyCode.KEY_VOLDOWN, TouchAction.CLICK, 250);
                    isHandled = true;
                } else {
                    isHandled = false;
                }
                break;

            default:
                isHandled = super.dispatchKeyEvent(event);
                break;
        }


        return isHandled;
    }

    /**
     * Each call posts its own hide step after 1000 ms, so an earlier post can hide a newer icon
     * early. An icon shown at 0 ms and another at 600 ms both vanish at 1000 ms.
     */
    public void showFeedbackIcon(int icon) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator);

        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(icon);

            final Runnable r = new Runnable() {
                public void run() {
                    indicator.setVisibility(View.INVISIBLE);
                }
            };

            indicator.postDelayed(r, 1000);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // setChecked calls the checkbox listener only when the state changes. Restoring true
        // therefore also creates the gesture handler.
        if (savedInstanceState.containsKey(stateKey)) {
            mouseMode = savedInstanceState.getBoolean(stateKey);

            final CheckBox mouseCheckbox = (CheckBox)findViewById(R.id.steerMouse);
            if (mouseCheckbox != null) {
                mouseCheckbox.setChecked(mouseMode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity returns to the same mode.
        outState.putBoolean(stateKey, mouseMode);
    }

    @Override
    public void onPause() {
        super.onPause();

    
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
      
    }


    /**
     * Handles "garlelin" local broadcasts. It is registered in onResume and unregistered in
     * onPause, so it only runs while the activity is in the foreground.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String value = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + value);
            // A non-empty message takes priority, then an error, then a command. A "connect"
            // command runs setupMouseCheckbox again.
            if (value != null && !value.isEmpty()) {
            	showToast(value,true);
            }else {
            	String error = intent.getStringExtra("error");
            	String status = intent.getStringExtra("command");
            	
            	if(error != null) {
            		showToast(error,true);
            	}else if(status != null) {
            		if(status.contentEquals("wait_start")) {
            			
            		}else if (status.contentEquals("connect")){
            			setupMouseCheckbox();
            		}
            	}

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //Track the resume 
        tracker.setScreenName("Zapview Resume");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("garlelin"));

        if (AppServices.getInstance().getRemoteController().isReady()) {
        }

    }


    public void showToast(final String message, final boolean showLong) {
        // Posting through runOnUiThread lets any thread call this. On the UI thread it runs at
        // once.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ZapActivity.this, message, showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }
    
}
