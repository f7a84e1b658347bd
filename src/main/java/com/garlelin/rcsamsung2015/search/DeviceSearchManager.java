/*
 * Looks for a device on the local /24 subnet by probing each host address in it on background
 * tasks. configure derives the scan range from the helper's local address, so it must run before
 * scanRange. scanRange starts one ProbeTask per address, passing a percent progress and a flag for
 * the final address. The first probe that answers on port 7678 or 7676 sets the shared cancelled
 * flag, which makes probes that check it afterwards, and the rest of the loop, skip their work.
 */
package com.garlelin.rcsamsung2015.search;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import app.pairing.AppServices;

import com.samsung.mediashare.util.ThreadUtils;
import com.garlelin.rcsamsung2015.AppHelper;

public class DeviceSearchManager {

    private final String tag = "DeviceSearchManager";
    public TextView statusView;
    protected long baseAddress = 0;
    protected long mask = 0;
    protected long port = 0;
    protected long timeoutMs = 0;
    protected IpAddressRange addressHelper = null;


    public DeviceSearchManager(Context context) {
        addressHelper = new IpAddressRange(context);
    }

    private boolean cancelled = false;

    public void configure(long addressIn, long maskIn, long portIn) {
        baseAddress = addressIn;
        mask = maskIn;
        port = portIn;

        networkAddress = IpAddressRange.ipToLong(addressHelper.localAddress);
        addressHelper.prefixLength = 24;
        int hostBits = 32 - addressHelper.prefixLength;
        if (addressHelper.prefixLength >= 31) {
            rangeStart = networkAddress >> hostBits << hostBits;
            rangeEnd = rangeStart | ((1 << hostBits) - 1);
        } else {
            rangeStart = (networkAddress >> hostBits << hostBits) + 1;
            rangeEnd = rangeStart | ((1 << hostBits) - 1);
            rangeEnd -= 1;
        }
        String ip = IpAddressRange.longToIp(networkAddress);
        Log.e(tag, ip);
    }

    private long networkAddress = 0;
    private long rangeStart = 0;
    private long rangeEnd = 0;


    boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private class ProbeTask implements Runnable {
        private String address;

        ProbeTask(String address, long progress, boolean last) {
            this.address = address;
            this.last = last;
            this.progress = progress;
        }

        private boolean last = false;
        private long progress = 0;

        @Override
        public void run() {
            if (isCancelled()) {
            }
            Log.e(tag, "run=" + address);
            if (!isCancelled() && (AppHelper.isHostReachable(address, 7678, 750)
                    || AppHelper.isHostReachable(address, 7676, 750))) {
                // The flag is set before the port 55000 check so that other probes stop early. The
                // address is only reported when port 55000 does not answer.
                setCancelled(true);
                final boolean ipcpAvailable = AppHelper.isHostReachable(address, 55000, 500);
                if (!ipcpAvailable) {
                    AppServices.getInstance().getDeviceListService().setIpAddress(address);
                    AppHelper.broadcastExtra("found", address,AppHelper.appContext);
                }
            }else {
                // Any address that does not answer, and any probe that runs after cancellation,
                // broadcasts its progress.
                AppHelper.broadcastExtra("update", Long.toString(this.progress)+" %",AppHelper.appContext);
            }
            if (!isCancelled() && last) {
                AppServices.getInstance().getDeviceListService().markSearchFinished();
            }
            if (!isCancelled() && DeviceSearchManager.this.statusView != null) {

            }
        }
    }

    public void scanRange() {
        for (long index = rangeStart; index <= rangeEnd; ++index) {
            if (isCancelled()) {
                continue;
            }
            final String address = IpAddressRange.longToIp(index);
            // Progress runs from 0 at rangeStart to 100 at rangeEnd; for .1 to .254, address .128
            // gives 100*127/253 = 50.
            final long progress = 100 * (index - rangeStart) / (rangeEnd - rangeStart);
            ThreadUtils.runAsync(new ProbeTask(address, progress, index == rangeEnd));
        }
    }


}
