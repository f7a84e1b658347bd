/*
 * Static helpers shared across the app: posting work to the UI thread, toasts, TCP and Wi-Fi
 * checks, a plain text download, a channel list form upload, local broadcasts, tablet detection,
 * and Parse backend bookkeeping. appContext is shared state that showToast, isProVersion and
 * broadcastExtra read, so it has to be assigned before they are used. The Parse methods share one
 * shape. Each looks up "Device" or "Setup" rows whose ParseInstallationID matches this
 * installation's id, falling back to the current user's objectId. The callback then edits the
 * first match, or builds a new row, and saves it in the background. The two AsyncTask subclasses
 * run downloadText and the HTTP post off the main thread.
 */
package com.garlelin.rcsamsung2015;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AppHelper {

	/**
	 * While this is null, isProVersion returns false and broadcastExtra called without a ctx sends
	 * nothing.
	 */
	public static Context appContext;

	/**
	 * Built lazily on the first runOnMainThread call and bound to the main looper, so runnables
	 * posted through it run on the UI thread whichever thread posts them.
	 */
	private static Handler mainHandler;

	public static void runOnMainThread(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}

		// post only queues r and returns at once; r runs later on the main thread, even when the
		// caller is already on it.
		mainHandler.post(r);
	}

	/**
	 * Toasts have to be shown from the main thread, hence the hop through runOnMainThread; length
	 * is used as the Toast duration, e.g. Toast.LENGTH_SHORT.
	 */
	public static void showToast(final String msg, final int length) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppHelper.appContext, msg, length).show();
			}
		});
	}

	public static boolean isProVersion() {
		if (appContext != null) {
			// The Pro check is a case-sensitive substring test on the app_brief_name string
			// resource.
			return appContext.getString(R.string.app_brief_name).contains("Pro");
		}

		return false;
	}

	/**
	 * Reachability means a TCP connect to serverAddress:serverPort that completes within timeout
	 * milliseconds. Any failure, such as refusal, timeout or an unresolvable host, prints a stack
	 * trace and yields false.
	 */
	public static boolean isHostReachable(String serverAddress, int serverPort, int timeout) {
		boolean isReachable = false;
		try {
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverPort);
			socket.connect(socketAddress, timeout);
			socket.close();
			isReachable = true;
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReachable;
	}

	/**
	 * Raw AsyncTask: params[0] must be the URL as a String, and the task's result is the text from
	 * downloadText, which is "" when nothing could be read.
	 */
	public static class TextDownloadTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return download((String) params[0]);
		}

		protected String download(String... urls) {
			String sUrl = urls[0];
			return downloadText(sUrl);
		}
	}
	/**
	 * Expects a String[] with at least four entries: the result text, the country, the service id
	 * and the service name. Null entries among the last three are left out of the form. The
	 * numeric code from uploadChannelList reaches onUploadFinished on the main thread.
	 */
	public static class ChannelUploadTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return uploadChannelList((String[])params);
		}

		@Override
	    protected void onPostExecute(Object result) {
	        onUploadFinished((Long)result);
	    }

		/**
		 * Empty hook that subclasses override to act on the upload code.
		 */
		protected void onUploadFinished(Long result) {
		}

		protected Long uploadChannelList(String... params) {
			String res = params[0];
			Uri uri = Uri.parse("http://api.tvremote.example/post/channellist");

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("result", res));
		    if (params[1] != null) {
		    	list.add(new BasicNameValuePair("countryTV", params[1]));
		    }
		    if (params[2] != null) {
		    	list.add(new BasicNameValuePair("serviceId", params[2]));
		    }
		    if (params[3] != null) {
		    	list.add(new BasicNameValuePair("serviceName", params[3]));
		    }

		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(uri.toString());
		    try {
				// The form is URL-encoded as UTF-8; if that encoding were refused, the post would
				// go out without a body.
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		     // Code starts at 4000 and is kept for protocol, SSL and other I/O failures. It
		     // becomes 1 when execute returns, and 5000 when a SocketException message contains
		     // "Permission denied".
		     long result = 4000;

		    try {
		       httpclient.execute(httpPost);
		       // Any response counts as 1, whatever its HTTP status; the response is not read.
		       result = 1;
		    } catch (ClientProtocolException e) {
		    } catch (SSLException e) {

		       }
		    catch (IOException e) {
		       if( e instanceof SocketException && e.getMessage().contains("Permission denied") ) {
		          result = 5000;
		       }
		    }

			return result;
		}
	}

	/**
	 * Plain GET with a 15 s connect timeout and a 10 s read timeout. Lines are appended without
	 * their line breaks, so a body "a\nb" comes back as "ab". A non-200 status or an IOException
	 * returns whatever was read so far, often "".
	 */
	public static String downloadText(String sUrl) {
	    StringBuilder b = new StringBuilder();


	    URL url;
	    try {
	        url = new URL(sUrl);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setReadTimeout(10000 /* milliseconds */);
		       urlConnection.setConnectTimeout(15000 /* milliseconds */);
		       urlConnection.setRequestMethod("GET");
		       urlConnection.setDoInput(true);
		       urlConnection.connect();

		       if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	   BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		    	   String l="";
		    	   while((l=in.readLine())!=null){
		    		   b.append(l);
		    	   }
		       }
		       else {
		    	   Log.e("THelper", "Failed to download JSON file");
		       }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return b.toString();
	}

	/**
	 * Sends action "garlelin" with one string extra, locally within this process. A null ctx falls
	 * back to appContext. If both are null, nothing is sent.
	 */
	public static void broadcastExtra(String name, String value, Context ctx) {
    	Intent intent = new Intent("garlelin");
    	intent.putExtra(name, value);
    	if (ctx != null) {
    		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    	}
    	else {
        	if (appContext != null) {
        		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        	}
    	}
	}

	/**
	 * Connected means Wi-Fi is enabled and the current connection has a non-zero IPv4 address; 0
	 * means no address is assigned yet. ctx must not be null.
	 */
	public static boolean isWifiConnected(Context ctx) {
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);

	    boolean wifiEnabled = wifiManager.isWifiEnabled();
	    return wifiEnabled && (wifiManager.getConnectionInfo().getIpAddress() != 0);
	}

	public static boolean isIrAvailable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false when "irAvailable" was never written to the default preferences.
		return prefs.getBoolean("irAvailable", false);
	}

	/**
	 * The query runs in the background and returns at once; all the work happens in the callback.
	 */
	public static void uploadDeviceInfo(final com.samsung.discovery.device.Device selectedDevice, final Context context) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Device");

		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		// An installation without an id falls back to the current Parse user's objectId, so a
		// current user must exist in that case.
		if (id == null) {
			id = ParseUser.getCurrentUser().getObjectId();
		}
		query.whereEqualTo("ParseInstallationID", id  );
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done( List<ParseObject> objects, ParseException exception )
			{
				handleResult(objects, exception);
			}

			public void handleResult( List<ParseObject> objects, ParseException e ) {

				ParseObject row = null;
				// if not install row present, generate one
				if (e == null && objects.size() > 0) {
					// load the row
					row = objects.get(0);
				}

				// A failed query is treated like no match, so in both cases a fresh "Device" row
				// is filled with phone, OS, locale and Wi-Fi data.
				if (row == null )
				{
					String id = ParseInstallation.getCurrentInstallation().getInstallationId();
					if (id == null) {
						id = ParseUser.getCurrentUser().getObjectId();
					}
					row = new ParseObject("Device");
					row.put("ParseInstallationID", id );
					row.put("MobileDeviceOS", new String(System.getProperty("os.name") + "/" + System.getProperty("os.version")) );
					row.put("MobileDevice", Build.MANUFACTURER + " " + Build.MODEL );
					row.put("AndroidVersion", Build.VERSION.RELEASE );
					row.put("Country", new String(context.getResources().getConfiguration().locale.getCountry()) );
					row.put("Language", new String(context.getResources().getConfiguration().locale.getLanguage()) );

					row.put("WiFi", AppHelper.isWifiConnected(context));
				}

				if (row != null )
				{
					if (selectedDevice != null) {
						// If reading any TV attribute throws, copying stops there. Fields already
						// put stay, and the exception message is stored under "error".
						try {
								row.put("Model", selectedDevice.getAttribute("Model"));
								row.put("Modelname", selectedDevice.getAttribute("ModelName"));
								row.put("SelectedCountry", selectedDevice.getAttribute("CountryCode"));
								row.put("FirmwareVersion", selectedDevice.getAttribute("FirmwareVersion"));
								row.put("Devicename", selectedDevice.getName());
								row.put("DeviceId", selectedDevice.getId());
								row.put("UDN", selectedDevice.getAttribute("UDN"));
								row.put("NetworkType", selectedDevice.getAttribute("NetworkType"));
								row.put("Resolution", selectedDevice.getAttribute("Resolution"));
								
								row.put("ModelDescription", selectedDevice.getAttribute("ModelDescription"));
								row.put("ServiceURI", selectedDevice.getAttribute("ServiceURI"));
								// The "DialURI" column is filled from the attribute named
								// "DialURI1".
								row.put("DialURI", selectedDevice.getAttribute("DialURI1"));
								row.put("PlatformYear", selectedDevice.getAttribute("PlatformYear"));
						}
						catch(Exception e1) {
							row.put("error", e1.getMessage());
						}
					}

					// Saved with no callback, so a failed save goes unnoticed here.
					row.saveInBackground();
				}
			}
		});
	}


	/**
	 * Adds one to SearchRetries on the first matching "Setup" row. Unlike saveSetupValue, it
	 * creates no row, so nothing happens when none exists or the query fails.
	 */
	public static void incrementSearchRetries(final Context context) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Setup");

		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		if (id == null) {
			id = ParseUser.getCurrentUser().getObjectId();
		}
		query.whereEqualTo("ParseInstallationID", id );
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done( List<ParseObject> objects, ParseException exception )
			{
				handleResult(objects, exception);
			}

			public void handleResult( List<ParseObject> objects, ParseException e ) {

				ParseObject row = null;
				if (e == null && objects.size() > 0) {
					// load the first setup
					row = objects.get(0);
				}

				if (row != null )
				{
					// getInt gives 0 for a missing field, so an unset counter becomes 1; a stored
					// 3 becomes 4.
					row.put("SearchRetries", row.getInt("SearchRetries") + 1);
					row.saveInBackground();
				}
			}
		});
	}


	/**
	 * Same pattern as incrementSearchRetries, applied to the Startcounter column.
	 */
	public static void incrementStartCounter(final Context context) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Setup");

		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		if (id == null) {
			id = ParseUser.getCurrentUser().getObjectId();
		}
		query.whereEqualTo("ParseInstallationID", id );
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done( List<ParseObject> objects, ParseException exception )
			{
				handleResult(objects, exception);
			}

			public void handleResult( List<ParseObject> objects, ParseException e ) {

				ParseObject row = null;
				if (e == null && objects.size() > 0) {
					// load the first setup
					row = objects.get(0);
				}

				if (row != null )
				{
					// Read, add one, then save: a stored 7 is written back as 8.
					row.put("Startcounter", row.getInt("Startcounter") + 1);
					row.saveInBackground();
				}
			}
		});
	}


	/**
	 * Stores value under valueName on this installation's "Setup" row, creating the row when the
	 * query finds none or fails. A new row starts with ServiceId -1, Startcounter 1 and
	 * SearchRetries 1.
	 */
	public static void saveSetupValue(final String valueName, final String value, final Context context) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Setup");

		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		if (id == null) {
			id = ParseUser.getCurrentUser().getObjectId();
		}
		query.whereEqualTo("ParseInstallationID", id );
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done( List<ParseObject> objects, ParseException exception )
			{
				handleResult(objects, exception);
			}

			public void handleResult( List<ParseObject> objects, ParseException e ) {

				ParseObject row = null;
				// if not install row present, generate one
				if (e == null && objects.size() > 0) {
					// load the row
					row = objects.get(0);
				}

				if (row == null )
				{
					String id = ParseInstallation.getCurrentInstallation().getInstallationId();
					if (id == null) {
						id = ParseUser.getCurrentUser().getObjectId();
					}
					row = new ParseObject("Setup");
					row.put("ParseInstallationID", id );
					row.put("MobileDeviceOS", new String(System.getProperty("os.name") + "/" + System.getProperty("os.version")) );
					row.put("MobileDevice", Build.MANUFACTURER + " " + Build.MODEL );
					row.put("AndroidVersion", Build.VERSION.RELEASE );
					row.put("Country", new String(context.getResources().getConfiguration().locale.getCountry()) );
					row.put("Language", new String(context.getResources().getConfiguration().locale.getLanguage()) );
					// A row just built has no SelectedCountry yet, so this copies the "countryTV"
					// preference, or "" if it was never set.
					if (row.getString("SelectedCountry") == null || row.getString("SelectedCountry").isEmpty()) {
						row.put("SelectedCountry", PreferenceManager.getDefaultSharedPreferences(context).getString("countryTV", ""));
					}
					
					row.put("ServiceId", -1);
					row.put("Startcounter", 1);
					row.put("SearchRetries", 1);

					row.put("WiFi", AppHelper.isWifiConnected(context));

					row.put("IR", AppHelper.isIrAvailable(context));
				}

				if (row != null )
				{
					// Existing rows with a missing or empty SelectedCountry are also filled from
					// the "countryTV" preference before saving.
					if (row.getString("SelectedCountry") == null || row.getString("SelectedCountry").isEmpty()) {
						row.put("SelectedCountry", PreferenceManager.getDefaultSharedPreferences(context).getString("countryTV", ""));
					}
					
					// With a null or empty valueName, only the defaults and SelectedCountry are
					// saved.
					if ( valueName != null && !valueName.isEmpty() )
					{
						row.put( valueName , value );
					}
					row.saveInBackground();
				}

			}
		});
	}

	/**
	 * context must be an Activity because of the cast.
	 */
	public static boolean isTablet(Context context){
	    // The size bits of screenLayout are masked out and compared with the large and xlarge size
	    // classes; normal and small screens return false at the end without checking density.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    if (xlarge || large) {
	        // large screens only count when they have one of the common densities
	        final DisplayMetrics metrics = new DisplayMetrics();
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // Only the listed densities count. For example, a large screen at 160 dpi
	        // (DENSITY_DEFAULT) returns true, while one at 120 dpi (DENSITY_LOW) or 400 dpi
	        // returns false.
	        switch(metrics.densityDpi){
	            case DisplayMetrics.DENSITY_DEFAULT:
	            case DisplayMetrics.DENSITY_HIGH:
	            case DisplayMetrics.DENSITY_TV:
	            case DisplayMetrics.DENSITY_XHIGH:
	            case DisplayMetrics.DENSITY_XXHIGH:
	            case DisplayMetrics.DENSITY_XXXHIGH:
	                return true;
	            default:
	                return false;
	        }
	    }
	    return false;
	}
}
