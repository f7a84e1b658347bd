/*
 * Runs a timed device discovery through the shared DiscoveryManager and mirrors its results into a
 * DeviceListAdapter shown in a DeviceSearchDialog. The constructor registers found and lost
 * callbacks, which move to the main thread and then update the adapter and forward to the caller's
 * listener. startSearch shows the dialog and then calls startScan, which refuses to run while any
 * search is active, clears the list, wires in the caller's listener and arms a 15 second timer
 * that calls stopSearch. stopSearch returns the dialog to its idle state and adds placeholders to
 * the list, and resumeSearch rescans with the listener kept from the last scan.
 */
package com.garlelin.rcsamsung2015.search;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.samsung.discovery.DiscoveryManager;
import com.samsung.mediashare.util.ThreadUtils;
import com.samsung.discovery.ServiceInfo;
import com.garlelin.rcsamsung2015.adapter.DeviceListAdapter;
import com.garlelin.rcsamsung2015.dialog.DeviceSearchDialog;

public class DeviceSearchHelper {

    private Context context;
    /**
     * Static, so every instance shares one manager; each new helper fetches it again and replaces
     * the found and lost callbacks with its own.
     */
    private static DiscoveryManager searchManager;
    /**
     * Kept from the last startScan that was given a non-null listener, so resumeSearch and the
     * found/lost forwarding keep using it.
     */
    private DiscoveryManager.CombinedListener resultListener;
    DeviceSearchDialog searchDialog;
    private DeviceListAdapter deviceList;
    private CountDownTimer stopTimer;

    public DeviceSearchHelper(Context context){

        searchManager = ServiceInfo.getManager(context);
        searchManager.setFoundListener(this.foundListener);
        searchManager.setLostListener(this.lostListener);

        this.context = context;
    }

    /**
     * The dialog is shown even when startScan then returns false because a search is already
     * active.
     */
    public boolean startSearch(DiscoveryManager.CombinedListener resultListener, DeviceSearchDialog.DeviceSearchListener dialogListener, FragmentActivity activity ){
        showDialog(dialogListener, activity);
        return startScan(resultListener);
    }

    public boolean resumeSearch(){
        boolean searchStarted = startScan( this.resultListener);
        if(this.searchDialog != null && searchStarted){
            searchDialog.setLoading(true);
            searchDialog.setRefreshVisible(false);
        }
        return searchStarted;
    }

    /**
     * The listener is cast to FinishListener, StopListener and BaseListener, so it must implement
     * all three or a ClassCastException is thrown. A null listener leaves both the manager's
     * earlier listeners and the stored one in place.
     */
    public boolean startScan(DiscoveryManager.CombinedListener resultListener) {

        if(searchManager.isAnyActive()){
            //there is active search
            return false;
        }

        if( deviceList != null) {
            deviceList.clear();
            deviceList.clearAll();
        }
        if( resultListener != null ){
            this.resultListener =  resultListener;
            searchManager.setFinishListener((DiscoveryManager.FinishListener)resultListener);
            searchManager.setStopListener((DiscoveryManager.StopListener)resultListener);
            searchManager.setListener((DiscoveryManager.BaseListener)resultListener);

        }
        searchManager.startSearch();
        // Arms the 15000 ms auto-stop, replacing the timer of any earlier scan.
        this.scheduleStop( 15*1000 );

        return true;
    }
    /**
     * Puts the dialog back in its idle state with refresh shown, and lets the adapter add its
     * placeholders.
     */
    public void stopSearch(){
        if(searchManager != null) {
            searchManager.stopSearch();
        }
        if(searchDialog != null ){
            searchDialog.setLoading(false);
            searchDialog.setRefreshVisible(true);
        }
        if( deviceList != null ){
            deviceList.addPlaceholders();
        }
    }
    private void scheduleStop(long timeMlis){
        // Only onFinish does any work; it runs once, after timeMlis milliseconds, and the 250 ms
        // ticks are ignored. The timer of an earlier scan is cancelled, so it cannot stop this one.
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        stopTimer = new CountDownTimer(timeMlis, 250) {

            public void onTick(long millisUntilFinished) { }

            public void onFinish() {
                stopSearch();
                this.cancel();
            }
        }.start();
    }

    private DiscoveryManager.ServiceFoundListener foundListener = new DiscoveryManager.ServiceFoundListener() {
        @Override
        public void onFound(final ServiceInfo serviceInfo) {
            Log.d("DeviceJMSearchHelper", "Search.onFound() " + serviceInfo);

            // Discovery callbacks may arrive off the main thread, so the adapter and listener
            // updates are posted to it.
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceList != null) {
                        deviceList.addDevice(serviceInfo);
                    }
                    if (resultListener != null) {
                        resultListener.onFound(serviceInfo);
                    }
                }
            });
        }
    };

    private DiscoveryManager.ServiceLostListener lostListener = new DiscoveryManager.ServiceLostListener() {
        @Override
        public void onLost(final ServiceInfo serviceInfo) {
            Log.d("DeviceJMSearchHelper", "Search.onLost() " + serviceInfo);

            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceList != null) {
                        deviceList.removeDevice(serviceInfo);
                    }
                    if (resultListener != null) {
                        resultListener.onLost(serviceInfo);
                    }
                }
            });
        }
    };

    public DeviceListAdapter getDeviceList(){
        return deviceList;
    }
    /**
     * The adapter is created once and reused across dialogs, so every dialog shows the same list
     * object. Each call builds a new dialog bound to it and clears the list after showing it.
     */
    void showDialog(DeviceSearchDialog.DeviceSearchListener dialogListener, FragmentActivity activity){
        if(deviceList == null) {
            deviceList = new DeviceListAdapter(activity);
        }
        searchDialog = new DeviceSearchDialog();
        searchDialog.setAdapter(deviceList);
        searchDialog.setLoading(true);
        searchDialog.setListener(dialogListener);
        searchDialog.show(activity.getSupportFragmentManager(), "HelloDolly");
        deviceList.clearAll();
    }
}
