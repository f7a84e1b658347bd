/*
 * Runs a pairing handshake with a host as up to four steps on a background thread, then reports
 * the outcome to a listener. Each start call submits two tasks. A PairingCallable chains the
 * status, hello, confirm and finish steps through Bundles, passing each step's library content
 * forward. A ResultWaiter waits for that result with a timeout and turns it into onPaired or
 * onFailure. Every pairing this manager starts shares the steps array and both executors.
 */
package com.samsung.smartview.service.pairing;

import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.json.JSONException;

import com.samsung.smartview.service.pairing.api.PairingNativeApi;
import com.samsung.smartview.service.pairing.step.ConfirmStep;
import com.samsung.smartview.service.pairing.step.FinishStep;
import com.samsung.smartview.service.pairing.step.HelloStep;
import com.samsung.smartview.service.pairing.step.PairingStep;
import com.samsung.smartview.service.pairing.step.StatusStep;
import com.samsung.smartview.service.pairing.step.StepResponse;
import com.samsung.smartview.service.pairing.step.StepStatus;

public class PairingManager implements PairingController {

  private static final String TAG = PairingManager.class.getSimpleName();
  private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

  private final Logger logger = Logger.getLogger(PairingManager.class.getName());
  private final ExecutorService executor;
  private final ExecutorService waiterExecutor;
  private final PairingStep[] steps;
  private final PairingNativeApi api;

  public PairingManager(final String aApplicationId,
                        final String aDeviceId,
                        final PairingNativeApi aApi,
                        final HttpClient aHttpClient) {
    // There is a single thread, so pairings run one at a time in submission order. The result
    // waiters run on a thread of their own, so a waiter's timeout fires while its pairing runs.
    this.executor = Executors.newSingleThreadExecutor();
    this.waiterExecutor = Executors.newSingleThreadExecutor();
    // Order matters: performPairing addresses steps by index, 0 status, 1 hello, 2 confirm, 3
    // finish.
    this.steps = new PairingStep[4];
    steps[0] = new StatusStep(aDeviceId, aApplicationId, aHttpClient, aApi);
    steps[1] = new HelloStep(aDeviceId, aApplicationId, aHttpClient, aApi);
    steps[2] = new ConfirmStep(aDeviceId, aApplicationId, aHttpClient, aApi);
    steps[3] = new FinishStep(aDeviceId, aApplicationId, aHttpClient, aApi);
    this.api = aApi;
  }

  @Override
  public PairingNativeApi getApi() {
    return api;
  }

  @Override
  public PairingHandle startPairing(final String aHostIp, final HostType hostType, final String aPinCode, final PairingListener aListener) {
    logger.entering(TAG, "startPairing");
    // Passing true runs the status step first; startSession passes false and starts at hello.
    return submitPairing(aHostIp, hostType, aPinCode, aListener, true);
  }

  @Override
  public PairingHandle startSession(final String aHostIp, final HostType hostType, final String aPinCode, final PairingListener aListener) {
    logger.entering(TAG, "startSession");
    return submitPairing(aHostIp, hostType, aPinCode, aListener, false);
  }

  private PairingHandle submitPairing(final String aHostIp,
                                      final HostType hostType,
                                      final String aPinCode,
                                      final PairingListener aListener,
                                      final boolean aWithStatusStep) {
    // The waiter watches the callable from the waiters' thread.
    Future<StepResponse> future = executor.submit(new PairingCallable(aHostIp, hostType, aPinCode, aWithStatusStep));
    // With one waiter thread, a later waiter's 15-second wait starts only after every earlier
    // waiter has returned.
    Future<?> handlerFuture = waiterExecutor.submit(new ResultWaiter(future, aListener));

    return new PairingHandle(aHostIp, aPinCode, future, handlerFuture);
  }

  /**
   * Captures one pairing's inputs; it runs on the single pairing thread and shares the manager's
   * step objects.
   */
  private class PairingCallable implements Callable<StepResponse> {
    private final String hostIp;
    private final HostType hostType;
    private final String pinCode;
    private final boolean withStatusStep;

    private PairingCallable(final String aHostIp, final HostType hostType, final String aPinCode, final boolean aWithStatusStep) {
      this.hostIp = aHostIp;
      this.hostType = hostType;
      this.pinCode = aPinCode;
      this.withStatusStep = aWithStatusStep;
    }

    @Override
    public StepResponse call() throws Exception {
      return performPairing();
    }

    public StepResponse performPairing() throws Exception {
      StepResponse response;

      // Base parameters for every step. Each step gets its own copy, so one step's writes do not
      // leak into the next step's input.
      Bundle stepParams = new Bundle();
      PairingBundles.setIpAddress(stepParams, hostIp);
      PairingBundles.setHostType(stepParams, hostType);
      PairingBundles.setPinCode(stepParams, pinCode);

      if (withStatusStep) {
        response = steps[0].execute(new Bundle(stepParams));
        // Any non-success status ends the pairing early; the waiter reports that response as
        // NOT_PAIRED.
        if (response.getStatus() != StepStatus.SUCCESS) {
          return response;
        }
      }

      response = steps[1].execute(new Bundle(stepParams));
      // A failed hello or confirm falls through, and that failed response is returned.
      if (response.getStatus() == StepStatus.SUCCESS) {

        Bundle step2Params = new Bundle(stepParams);
        // The hello response's library content becomes the confirm step's input; an absent value
        // is passed as an empty string.
        PairingBundles.setLibraryContent(step2Params, PairingBundles.getLibraryContent(response.getParams()));
        response = steps[2].execute(step2Params);

        if (response.getStatus() == StepStatus.SUCCESS) {

          Bundle step3Params = new Bundle(stepParams);
          // In the same way, the confirm response's library content feeds the finish step.
          PairingBundles.setLibraryContent(step3Params, PairingBundles.getLibraryContent(response.getParams()));
          StepResponse finishResponse = steps[3].execute(step3Params);
          // The finish response gets the host IP and PIN of this call, so its bundle carries the
          // full pairing context.
          PairingBundles.setIpAddress(finishResponse.getParams(), hostIp);
          PairingBundles.setPinCode(finishResponse.getParams(), pinCode);
          // the secure mode comes from the confirm step's response
          PairingBundles.setSecureMode(finishResponse.getParams(), PairingBundles.isSecureMode(response.getParams()));
          response = finishResponse;

        }
      }
      return response;
    }
  }

  /**
   * Static, so it holds no manager reference. It blocks on one pairing future and makes at most
   * one listener call, and none on interruption or cancellation.
   */
  private static class ResultWaiter implements Runnable {
    private static final String TAG = ResultWaiter.class.getSimpleName();

    private final Logger logger = Logger.getLogger(ResultWaiter.class.getName());
    private final Future<StepResponse> future;
    private final PairingListener listener;

    private ResultWaiter(final Future<StepResponse> future, final PairingListener listener) {
      this.future = future;
      this.listener = listener;
    }

    @Override
    public void run() {
      StepResponse response;
      try {
        // Waits up to 15 seconds; a timeout cancels the pairing and reports OTHER.
        response = future.get(15, TIMEOUT_UNIT);
        switch (response.getStatus()) {
          case SUCCESS:
            // Success needs the finish step's library content to be JSON with session_id and
            // session_key; otherwise the JSONException is reported as OTHER.
            listener.onPaired(new SecurePairingSessionInfo(PairingBundles.getLibraryContent(response.getParams()), PairingBundles.isSecureMode(response.getParams())));
            break;
          // Any other status, from whichever step produced it, is reported as NOT_PAIRED.
          default:
            listener.onFailure(PairingStatus.NOT_PAIRED);
            break;
        }
      }
      catch (InterruptedException e) {
        // Interrupted or cancelled waits are only logged; the listener gets no callback.
        logger.logp(Level.WARNING, TAG, "run", e.getMessage(), e);
      }
      catch (CancellationException e) {
        logger.logp(Level.WARNING, TAG, "run", e.getMessage(), e);
      }
      catch (ExecutionException e) {
        // An exception thrown inside a step arrives here wrapped and is reported as NOT_PAIRED.
        notifyFailure(e, PairingStatus.NOT_PAIRED);
      }
      catch (TimeoutException e) {
        // Cancels with interruption allowed, asking the pairing thread to stop, before OTHER is
        // reported.
        future.cancel(true);
        notifyFailure(e, PairingStatus.OTHER);
      }
      catch (JSONException e) {
        notifyFailure(e, PairingStatus.OTHER);
      }
    }

    /**
     * Logs the cause, then delivers the given status on the waiter thread.
     */
    private void notifyFailure(final Exception e, final PairingStatus aStatus) {
      logger.logp(Level.WARNING, TAG, "onFail", e.getMessage(), e);
      listener.onFailure(aStatus);
    }

  }

}
