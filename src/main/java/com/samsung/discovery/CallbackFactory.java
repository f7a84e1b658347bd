/*
 * Turns a finished asynchronous HTTP string request into a call on a ServiceCallback, made on the
 * main thread. ResponseCallback.onCompleted sorts the outcome into one of four Runnables: a
 * transport exception, an exception while reading the status or parsing the body, a non-200
 * status, or a 200 status. It then posts that Runnable through ThreadUtils.postToMainThread. The
 * error paths build a ServiceError for onError, and the success path runs the ResultMapper on the
 * parsed JSON map before calling onSuccess.
 */
package com.samsung.discovery;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.samsung.mediashare.util.ApiRequest;
import com.samsung.mediashare.util.JsonUtils;
import com.samsung.mediashare.util.ThreadUtils;

import java.util.Map;

class CallbackFactory {
  /**
   * The wildcard-typed mapper is stored as a raw ResultMapper, so the mapped result reaches the
   * listener as a plain Object.
   */
  static AsyncHttpClient.StringCallback createCallback(final ApiRequest.ResultMapper<?> parser,
      final ServiceCallback listener) {
    return new ResponseCallback(listener, parser);
  }

  static class ResponseCallback extends AsyncHttpClient.StringCallback {
    final ServiceCallback listener;

    final ApiRequest.ResultMapper parser;

    ResponseCallback(final ServiceCallback listener, final ApiRequest.ResultMapper parser) {
      this.listener = listener;
      this.parser = parser;
    }

    /**
     * A non-null e means the request failed without a usable body, so the body is parsed only when
     * e is null; the outcome is chosen on the calling thread, while the listener runs later on the
     * main thread.
     */
    public void onCompleted(final Exception e, final AsyncHttpResponse response, final String body) {
      Runnable action;
      if (e != null) {
        action = new FailureRunnable(e);
      } else {
        Map<String, Object> json;
        long statusCode;
        try {
          statusCode = response.code();
          // An exception thrown here or by response.code() is caught below and reported through
          // ExceptionRunnable instead of the status paths.
          json = JsonUtils.parseMap(body);
          // Only exactly 200 counts as success; 201 or 204, for example, goes to the error path
          // with the parsed body.
          if (statusCode != 200) {
            action = new ResponseRunnable(json, statusCode, response);
          } else {
            action = new SuccessRunnable(json);
          }
        } catch (Exception ex) {
          action = new ExceptionRunnable(ex);
        }

      }
      // Every branch assigns action, so exactly one Runnable is posted per completed request.
      ThreadUtils.postToMainThread(action);
    }

    class FailureRunnable implements Runnable {
      final Exception exception;

      FailureRunnable(final Exception exception) {
        this.exception = exception;
      }

      public void run() {
        ResponseCallback.this.listener.onError(ServiceError.fromException(exception));
      }
    }


    class ExceptionRunnable implements Runnable {
      final Exception exception;

      ExceptionRunnable(final Exception exception) {
        this.exception = exception;
      }

      public void run() {
        ResponseCallback.this.listener.onError(ServiceError.fromException(exception));
      }
    }


    class ResponseRunnable implements Runnable {
      final Map map;

      final long status;

      final AsyncHttpResponse response;

      ResponseRunnable(final Map map, final long status, final AsyncHttpResponse response) {
        this.map = map;
        this.status = status;
        this.response = response;
      }

      public void run() {
        ServiceError error;
        // When the body gave no map, the error falls back to the response's own status code and
        // message.
        if (map != null) {
          error = ServiceError.fromResponse(status, map);
        } else {
          error = ServiceError.fromHttpError(response);
        }
        ResponseCallback.this.listener.onError(error);
      }
    }


    class SuccessRunnable implements Runnable {
      final Map map;

      SuccessRunnable(final Map map) {
        this.map = map;
      }

      public void run() {
        try {
          // A mapper failure becomes an onError with code -1; because onSuccess is inside the same
          // try, an exception thrown by the listener's onSuccess is also routed to onError.
          Object result = ResponseCallback.this.parser.map(map);
          ResponseCallback.this.listener.onSuccess(result);
        } catch (Exception ex) {
          ResponseCallback.this.listener
              .onError(ServiceError.fromException(ex));
        }
      }
    }
  }
}
