package com.garlelin.rcsamsung2015.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

/**
 * The activity posts the notification and finishes in onCreate, so it acts only as the poster and
 * the target of the notification's intent. Tapping the notification or any action opens and closes
 * it, posting it again.
 */
public class GarlelinNotificationManager extends Activity { 

	
	/** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.notification);  
        createNotification(null);
        finish();
    } 
	
	   
	    
		/**
		 * Notification visibility needs API 21.
		 */
		@SuppressLint("NewApi")
		public void createNotification(View view) {
	 
	        // Prepare intent which is triggered if the
	        // notification is selected
	        Intent intent = new Intent(this, GarlelinNotificationManager.class);
	        // One PendingIntent (request code 0, immutable) serves the content and all three
	        // actions, so each of them opens this activity.
	        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	        NotificationManager notificationManager = 
	          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        Notification.Builder builder = new Notification.Builder(this);
	        // From API 26 a notification shows only in a channel.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            notificationManager.createNotificationChannel(new NotificationChannel("remote", "Remote", NotificationManager.IMPORTANCE_LOW));
	            builder.setChannelId("remote");
	        }
	 
	        // Build notification
	        Notification noti = builder.setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
	            .setContentTitle("Günter Jauch 12").setContentText("Das Erste HD")
	            .setSmallIcon(R.drawable.ic_info_black_24dp)
	            .setContentIntent(pIntent)

	            .addAction(R.drawable.rc_btn_ch_down, "Down", pIntent)
	            .addAction(R.drawable.rc_btn_ch_up, "Up", pIntent)

	            .addAction(R.drawable.icn_volume_slider_mute, "Mute", pIntent)

	            .build();
	 
	        // Hide the notification after its selected
	        noti.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
	 
	        // Fixed id 10: posting again replaces the shown notification instead of adding
	        // another.
	        notificationManager.notify(10, noti);
	 
	    } 
}
