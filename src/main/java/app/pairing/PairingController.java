/*
 * Runs a TV pairing attempt and reports a PairingResult for each outcome to a PairingListener.
 * startPairing first tries a pin saved in CompanionPreferences for the same device through a
 * session request. If there is no saved pin, or the session fails, it queries the cloud pin status
 * in the background; the caller then supplies a pin through submitPin, which requests a full
 * pairing. Service callbacks post Runnables to a Handler, so results are handled on the thread
 * that built the controller, and successful pairings are saved for reuse.
 */
package app.pairing;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.service.pairing.HostType;
import com.samsung.smartview.service.pairing.PairingHandle;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.PairingResult;
import com.samsung.smartview.service.pairing.PairingStatus;
import com.samsung.smartview.service.pairing.SecurePairingSessionInfo;
import com.samsung.smartview.service.pairing.cloudpin.CloudPinDeleteTask;
import com.samsung.smartview.service.pairing.cloudpin.CloudPinStatusTask;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

/**
 * Pairing controller, handle all interaction with Pairing operations
 */

public class PairingController {

    private static final String TAG = PairingController.class.getSimpleName();

    private final Logger logger = Logger.getLogger(PairingController.class.getName());
    // number of rejected pairing attempts
    private final AtomicInteger tryCount = new AtomicInteger(0);
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; that
     * thread must have one, and every posted result task runs there.
     */
    private final Handler handler = new Handler();
    private final CompanionPreferences pairingStore;
    private volatile boolean pinUpdating;
    private String deviceId;
    private String pin;
    private String deviceAddress;
    private final com.samsung.smartview.service.pairing.PairingController pairingService;
    private Activity activity;
    private final HttpClient httpClient;
    private PairingHandle pendingRequest;
    private PairingListener listener;

    public PairingController(Activity activity, PairingListener listener,
                             com.samsung.smartview.service.pairing.PairingController pairingService,
                             HttpClient httpClient) {
        this.activity = activity;
        this.pairingService = pairingService;
        this.listener = listener;
        this.httpClient = httpClient;

        pairingStore = new CompanionPreferences(this.activity.getApplicationContext());
    }

    public void setListener(PairingListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startPairing(String deviceId, String deviceAddress) {
        // Both ids are required; if either is null, the fields keep their previous values and
        // UNKNOWN is reported, which also starts a cloud pin delete for whatever deviceAddress
        // held before.
        if (null != deviceAddress && null != deviceId) {
            this.deviceId = deviceId;
            this.deviceAddress = deviceAddress;

            PairingInfo pairingInfo = pairingStore.getPairingInfo();

            // A saved pairing is reused only when its udn equals the requested deviceId; a
            // different device falls through to the cloud pin status check.
            if (pairingInfo != null && pairingInfo.getUdn().equals(deviceId)) {
                validatePin(pairingInfo);
            } else {
                AsyncTask.execute(
                        new CloudPinStatusTask(deviceAddress, httpClient, new PinRequestCallback()));
            }
        } else
            reportResult(PairingResult.UNKNOWN);
    }

    /**
     * The pin is kept so savePairing stores it on success. It pairs with the deviceAddress from
     * the last startPairing, so call startPairing first.
     */
    public void submitPin(String pin) {
        this.pin = pin;
        // Calls startPairing on the service rather than startSession, and routes the outcome
        // through SecurePairingCallback, whose rejections count toward the try limit.
        requestPin(deviceAddress, this.pin);
    }

    private void reportResult(PairingResult code) {
        // Every code except PAIRING_RUNNING_ERROR, SUCCESS included, also starts a background
        // cloud pin delete. The listener is called without a null check, so one must be set before
        // any result arrives.
        if (code != PairingResult.PAIRING_RUNNING_ERROR)
            AsyncTask.execute(new CloudPinDeleteTask(deviceAddress, httpClient));

        listener.onResult(code);
    }

    private class PinRequestCallback implements com.samsung.smartview.service.pairing.cloudpin.PairingCallback {
        @Override
        public void onSuccess() {
            // Posting moves result handling off the callback's thread; the Message carries a
            // Runnable, so the Handler runs that Runnable, and the what value does not choose the
            // action.
            Message message = Message.obtain(handler, new PinSuccessTask());
            message.what = 100500;
            message.sendToTarget();
        }

        @Override
        public void onFailure(PairingStatus status) {
            Message message = Message.obtain(handler, new PinFailTask(status));
            message.what = 100500;
            message.sendToTarget();
        }

        class PinSuccessTask implements Runnable {
            @Override
            public void run() {
                logger.entering(TAG, "InnerPinCallback:onSuccess");
                // onPinRetry has an empty body, so a successful status check ends here with no
                // listener call; the flow continues only when the caller invokes submitPin.
                onPinRetry();
            }
        }

        class PinFailTask implements Runnable {
            private final PairingStatus status;

            PinFailTask(PairingStatus status) {
                this.status = status;
            }

            @Override
            public void run() {
                logger.entering(TAG, "InnerPinCallback:onFail", status);
                // For example, RUNNING gives PAIRING_RUNNING_ERROR with no cloud pin delete, OTHER
                // gives UNAVAILABLE, and any other status is logged and reported as
                // PAIRING_UNKNOWN_ERROR.
                switch (status) {
                    case RUNNING:
                        reportResult(PairingResult.PAIRING_RUNNING_ERROR);
                        break;
                    case OTHER:
                        reportResult(PairingResult.UNAVAILABLE);
                        break;
                    default:
                        logger.logp(Level.WARNING, TAG, "InnerPinCallback", "Unhandled case", status);
                        reportResult(PairingResult.PAIRING_UNKNOWN_ERROR);
                }
            }

        }

    }

    private void onPinRetry()
    {}

    private void validatePin(PairingInfo pairingInfo) {
        logger.entering(TAG, "validatePin", pairingInfo);

        // The stored pin is copied into this.pin before the session starts, so savePairing writes
        // the same pin back on success.
        pinUpdating = true;
        this.pin = pairingInfo.getPinCode();
        pendingRequest = pairingService.startSession(deviceAddress, HostType.GOLF_P, pairingInfo.getPinCode(), new PinCallback());
    }

    private final class PinCallback implements com.samsung.smartview.service.pairing.PairingListener {

        @Override
        public void onPaired(SecurePairingSessionInfo sessionInfo) {
            logger.fine("Pin is up to date");
            pinUpdating = false;
            Message message = Message.obtain(handler, new PinReadyTask(sessionInfo));
            message.what = 100500;
            message.sendToTarget();
        }

        @Override
        public void onFailure(PairingStatus status) {
            logger.fine("Pin is not up to date");
            pinUpdating = false;
            // A rejected saved pin is not reported to the listener; the flow falls back to the
            // cloud pin status check, started directly from this callback rather than through
            // handler.
            AsyncTask.execute(new CloudPinStatusTask(deviceAddress, httpClient, new PinRequestCallback()));
        }

        class PinReadyTask implements Runnable {
            private final SecurePairingSessionInfo info;

            PinReadyTask(SecurePairingSessionInfo info) {
                this.info = info;
            }

            @Override
            public void run() {
                // Calls the listener directly rather than through reportResult, so this path
                // starts no cloud pin delete and skips a null listener.
                savePairing(info);
                if (listener != null)
                    listener.onResult(PairingResult.SUCCESS);
            }
        }
    }

    private void requestPin(String deviceAddress, String pin) {
        pendingRequest = pairingService.startPairing(deviceAddress, HostType.GOLF_P, pin, new SecurePairingCallback());
    }

    private final class SecurePairingCallback implements com.samsung.smartview.service.pairing.PairingListener {

        @Override
        public void onPaired(SecurePairingSessionInfo sessionInfo) {
            Message message = Message.obtain(handler, new PairingSuccessTask(sessionInfo));
            message.what = 100500;
            message.sendToTarget();
        }

        @Override
        public void onFailure(PairingStatus status) {
            Message message = Message.obtain(handler, new PairingFailTask(status));
            message.what = 100500;
            message.sendToTarget();
        }

        class PairingSuccessTask implements Runnable {
            private final SecurePairingSessionInfo info;

            PairingSuccessTask(SecurePairingSessionInfo info) {
                this.info = info;
            }

            @Override
            public void run() {
                logger.entering(TAG, "InnerSecurePairingCallback:onSuccess");
                // Saving comes before reporting, so by the time the listener sees SUCCESS, the
                // pairing is already stored for the next startPairing on this device.
                savePairing(info);
                reportResult(PairingResult.SUCCESS);
            }
        }

        class PairingFailTask implements Runnable {
            private final PairingStatus status;

            PairingFailTask(PairingStatus status) {
                this.status = status;
            }

            @Override
            public void run() {
                logger.entering(TAG, "InnerSecurePairingCallback:onFail", status);
                switch (status) {
                    case NOT_PAIRED:
                        // tryCount is never reset in this class, so it counts rejections across
                        // all attempts on this controller; only the fifth gives
                        // PAIRING_MAX_TRY_COUNT, while counts one to four and six onward report
                        // PAIRING_UNKNOWN_ERROR.
                        int count = tryCount.incrementAndGet();
                        if (count == 5) {
                            reportResult(PairingResult.PAIRING_MAX_TRY_COUNT);
                        } else {
                            onPinRetry();
                            reportResult(PairingResult.PAIRING_UNKNOWN_ERROR);
                        }

                        break;
                    case OTHER:
                        reportResult(PairingResult.PAIRING_UNKNOWN_ERROR);
                        break;
                    default:
                        logger.logp(Level.WARNING, TAG, "InnerSecurePairingCallback", "Unhandled case", status);
                        reportResult(PairingResult.UNKNOWN);
                }
            }

        }

    }

    /**
     * Saved under deviceId, which startPairing compares with getUdn, so the pin is reused for the
     * same device.
     */
    private void savePairing(SecurePairingSessionInfo sessionInfo) {
        // Uses the current deviceId and pin fields, so the entry reflects the last accepted
        // startPairing and the pin last set by validatePin or submitPin.
        pairingStore.savePairingInfo(new PairingInfo(deviceId, pin, sessionInfo));
    }
}
