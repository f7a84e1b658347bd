/*
 * Immutable record tying a host UDN and PIN to a secure session, convertible to and from a JSON
 * string and an Android Parcel. Both public constructors call validate, so any null field throws
 * IllegalStateException. The JSON form nests the session as a string. That string is produced by
 * SecurePairingSessionInfo.toJsonString and parsed back by its one-string constructor.
 */
package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PairingInfo implements Parcelable {

  private static final String TAG = PairingInfo.class.getSimpleName();
  public static final Parcelable.Creator<PairingInfo> CREATOR = new PairingInfoCreator();

  private final Logger logger = Logger.getLogger(PairingInfo.class.getName());
  private final String udn;
  private final SecurePairingSessionInfo sessionInfo;
  private final String pinCode;

  public PairingInfo(String udn, String pinCode, SecurePairingSessionInfo sessionInfo) {
    this.udn = udn;
    this.pinCode = pinCode;
    this.sessionInfo = sessionInfo;
    validate();
  }

  /**
   * Throws JSONException when any of the three keys is missing. The session_info value must itself
   * be a JSON string holding session_id, session_key and secure_mode.
   */
  public PairingInfo(String infoJson) throws JSONException {
    JSONObject jsonObject = new JSONObject(infoJson);
    this.udn = jsonObject.getString("host_udn");
    this.pinCode = jsonObject.getString("pin_code");
    this.sessionInfo = new SecurePairingSessionInfo(jsonObject.getString("session_info"));
    validate();
  }

  public String getUdn() {
    return udn;
  }

  public SecurePairingSessionInfo getSessionInfo() {
    return sessionInfo;
  }

  public String getPinCode() {
    return pinCode;
  }

  /**
   * Returns null instead of throwing if building the JSON fails; the exception is only logged.
   */
  public String toJsonString() {

    String jsonStr = null;
    try {

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("host_udn", this.udn);
      jsonObject.put("pin_code", this.pinCode);
      // Stored as a string, not a nested object, so the one-string constructor can reparse it.
      jsonObject.put("session_info", this.sessionInfo.toJsonString());

      jsonStr = jsonObject.toString();
    }
    catch (JSONException e) {
      logger.logp(Level.WARNING, TAG, "toJsonString", e.getMessage(), e);
    }

    return jsonStr;
  }

  private void validate() {
    if (this.udn == null || this.sessionInfo == null || this.pinCode == null) {
      throw new IllegalStateException("Params can't be null!!! UDN = " + this.udn + ", sessionInfo =" + this.sessionInfo + ", pinCode = " + this.pinCode);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof PairingInfo)) return false;

    final PairingInfo that = (PairingInfo) o;

    // Compares all three fields, the same ones hashCode combines, so equal objects hash alike.
    if (!this.pinCode.equals(that.pinCode)) return false;
    if (!this.sessionInfo.equals(that.sessionInfo)) return false;
    if (!this.udn.equals(that.udn)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = this.udn.hashCode();
    result = 31 * result + this.pinCode.hashCode();
    result = 31 * result + this.sessionInfo.hashCode();
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("PairingInfo");
    sb.append("{udn='").append(this.udn).append('\'');
    sb.append(", pinCode='").append(this.pinCode).append('\'');
    sb.append(", sessionInfo=").append(this.sessionInfo);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Reads the fields in the order writeToParcel writes them: udn, pinCode, then the session
   * parcelable.
   */
  private PairingInfo(Parcel in) {
    this.udn = in.readString();
    this.pinCode = in.readString();
    // The class loader lets the nested SecurePairingSessionInfo be found when unparcelling.
    this.sessionInfo = in.readParcelable(getClass().getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flag) {
    parcel.writeString(this.udn);
    parcel.writeString(this.pinCode);
    parcel.writeParcelable(sessionInfo, flag);

  }

  /**
   * Registered as CREATOR; Android uses it to rebuild instances and arrays from a Parcel.
   */
  static class PairingInfoCreator implements Parcelable.Creator<PairingInfo> {

    @Override
    public PairingInfo createFromParcel(Parcel in) {
      return new PairingInfo(in);
    }

    @Override
    public PairingInfo[] newArray(int size) {
      return new PairingInfo[size];
    }
  }

}
