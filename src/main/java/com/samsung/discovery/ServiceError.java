/*
 * Immutable error value handed to ServiceCallback.onError, holding a numeric code, a name and a
 * message. The constructor is private, and instances come from three static factories.
 * fromHttpError uses an HTTP response's status and message, fromException uses code -1 with the
 * exception's class name and message, and fromResponse takes a given status plus name and message
 * from a parsed JSON map. Equality and hashing cover all three fields, and each factory throws
 * NullPointerException on null input.
 */
package com.samsung.discovery;

import java.util.Map;

public class ServiceError {
  private final long code;

  private final String name;

  private final String message;

  /**
   * equals consults the other object's canEqual, so a subclass that overrides this can refuse
   * equality with a plain ServiceError and keep equals symmetric.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof ServiceError;
  }

  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof ServiceError)) {
      return false;
    } else {
      final ServiceError other = (ServiceError) o;
      if (!other.canEqual(this)) {
        return false;
      } else if (this.getCode() != other.getCode()) {
        return false;
      } else {
        final String this$name = this.getName();
        final String other$name =
            other.getName();
        // A null name equals only another null name; the message below follows the same rule.
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
          return false;
        } else {
          final String this$message = this.getMessage();
          final String other$message = other.getMessage();
          if (this$message == null ? other$message != null : !this$message.equals(other$message)) {
            return false;
          } else {
            return true;
          }
        }
      }
    }
  }

  public int hashCode() {
    int result = 1;
    final long $code = this.getCode();
    // Folds the long by XORing its high and low 32 bits, so code 404 contributes 404 and code -1
    // contributes 0; null fields contribute 0 under the multiplier 59.
    result = result * 59 + (int) ($code >>> 32 ^ $code);
    final String $name =
        this.getName();
    result = result * 59 + ($name == null ? 0 : $name.hashCode());
    final String $message = this.getMessage();
    result = result * 59 + ($message == null ? 0 : $message.hashCode());
    return result;
  }

  public String toString() {
    return "Error(code=" + this.getCode() + ", name=" + this.getName() + ", message="
        + this.getMessage() + ")";
  }

  private ServiceError(final long code, final String name, final String message) {
    this.code = code;
    this.name = name;
    this.message = message;
  }

  public long getCode() {
    return this.code;
  }

  public String getName() {
    return this.name;
  }

  public String getMessage() {
    return this.message;
  }

  static ServiceError fromHttpError(final com.koushikdutta.async.http.AsyncHttpResponse response) {
    if (response == null) {
      throw new NullPointerException();
    }
    // Carries the response's code() as the code under the fixed name "http error".
    return new ServiceError(response.code(), "http error", response.message());
  }

  static ServiceError fromException(final Exception ex) {
    if (ex == null) {
      throw new NullPointerException();
    }
    // -1 marks errors that carry no HTTP status; the message can be null when the exception has
    // none.
    return new ServiceError(-1, ex.getClass().getName(), ex.getMessage());
  }

  static ServiceError fromResponse(final long code, final Map<String, Object> response) {
    if (response == null) {
      throw new NullPointerException();
    }
    // The cast throws ClassCastException if "name" holds a non-string such as a number; a missing
    // name defaults to "error", while a missing message stays null.
    String name = (String) response.get("name");
    if (name == null) {
      name = "error";
    }
    return new ServiceError(code, name, (String) response.get("message"));
  }
}
