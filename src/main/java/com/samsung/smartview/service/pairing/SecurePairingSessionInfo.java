/*
 * Immutable session ID, session key and secure-mode flag produced by a successful pairing,
 * convertible to and from JSON and an Android Parcel. One string constructor reads the library
 * content a pairing step returns and takes the secure flag separately. The other reads the form
 * toJsonString writes, where secure_mode is stored in the JSON. Equality and hashing cover all
 * three fields.
 */
package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecurePairingSessionInfo implements Parcelable {

  public static final String CLASS_NAME = SecurePairingSessionInfo.class.getName();
  private static final String TAG = SecurePairingSessionInfo.class.getSimpleName();
  public static final Parcelable.Creator<SecurePairingSessionInfo> CREATOR = new SecurePairingSessionInfoCreator();
  private final Logger logger = Logger.getLogger(SecurePairingSessionInfo.class.getName());

  private final boolean secureMode;
  private final int sessionId;
  private final String sessionKey;

  /**
   * Throws JSONException when session_id or session_key is missing, or when session_id is not an
   * int. Any secure_mode key in the JSON is ignored here.
   */
  public SecurePairingSessionInfo(String libraryContent, boolean secureMode) throws JSONException {
    JSONObject jsonObject = new JSONObject(libraryContent);
    this.sessionId = jsonObject.getInt("session_id");
    this.sessionKey = jsonObject.getString("session_key");
    this.secureMode = secureMode;
  }

  /**
   * Reads back what toJsonString writes. All three keys are required, so library content without
   * secure_mode fails here.
   */
  public SecurePairingSessionInfo(String libraryJsonString) throws JSONException {
    JSONObject jsonObject = new JSONObject(libraryJsonString);
    this.sessionId = jsonObject.getInt("session_id");
    this.sessionKey = jsonObject.getString("session_key");
    this.secureMode = jsonObject.getBoolean("secure_mode");
  }

  public int getSessionId() {
    return sessionId;
  }

  public String getSessionKey() {
    return sessionKey;
  }

  public boolean isSecureMode() {
    return secureMode;
  }

  /**
   * The read order must match writeToParcel: key, then id, then the flag as an int.
   */
  public SecurePairingSessionInfo(Parcel in) {
    this.sessionKey = in.readString();
    this.sessionId = in.readInt();
    // The flag travels as an int; only 1 reads back as true, and any other value as false.
    this.secureMode = in.readInt() == 1;

  }

  /**
   * Returns null, after logging, if building the JSON fails; PairingInfo embeds this string under
   * session_info.
   */
  public String toJsonString() {

    String jsonStr = null;
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("session_id", this.sessionId);
      jsonObject.put("session_key", this.sessionKey);
      jsonObject.put("secure_mode", this.secureMode);
      jsonStr = jsonObject.toString();
    }
    catch (JSONException e) {
      logger.logp(Level.WARNING, TAG, "toJsonString", e.getMessage(), e);
    }

    return jsonStr;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof SecurePairingSessionInfo)) return false;

    final SecurePairingSessionInfo that = (SecurePairingSessionInfo) o;

    if (this.secureMode != that.secureMode) return false;
    if (this.sessionId != that.sessionId) return false;
    if (!this.sessionKey.equals(that.sessionKey)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Example: secure true, id 5 and key hash h give (1*31+5)*31+h = 1116+h, in int arithmetic
    // that may wrap.
    int result = (secureMode ? 1 : 0);
    result = 31 * result + this.sessionId;
    result = 31 * result + this.sessionKey.hashCode();
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("SecurePairingSessionInfo");
    sb.append("{secureMode=").append(this.secureMode);
    sb.append(", sessionId=").append(this.sessionId);
    sb.append(", sessionKey='").append(this.sessionKey).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {

    parcel.writeString(this.sessionKey);
    parcel.writeInt(this.sessionId);
    parcel.writeInt(this.secureMode ? 1 : 0);

  }

  /**
   * Exposed as CREATOR so Android can rebuild instances, including when PairingInfo reads its
   * nested session.
   */
  static class SecurePairingSessionInfoCreator implements Parcelable.Creator<SecurePairingSessionInfo> {

    @Override
    public SecurePairingSessionInfo createFromParcel(Parcel in) {
      return new SecurePairingSessionInfo(in);
    }

    @Override
    public SecurePairingSessionInfo[] newArray(int size) {
      return new SecurePairingSessionInfo[size];
    }
  }

}
