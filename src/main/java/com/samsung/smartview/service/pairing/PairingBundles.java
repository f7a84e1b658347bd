/*
 * Static typed getters and setters over an Android Bundle that carries pairing step parameters.
 * Each method first rejects a null bundle with IllegalArgumentException. It then reads or writes
 * under a fixed key held in a private nested interface. String getters return an empty string when
 * the key is absent, and isSecureMode returns false.
 */
package com.samsung.smartview.service.pairing;

import android.os.Bundle;

public final class PairingBundles {

  public static String getPinCode(final Bundle params) {
    checkBundle(params);

    return params.getString(PinCode.KEY, "");
  }

  public static void setPinCode(final Bundle params, final String pinCode) {
    checkBundle(params);

    params.putString(PinCode.KEY, pinCode);
  }

  public static String getLibraryContent(final Bundle params) {
    checkBundle(params);

    return params.getString(LibraryContent.KEY, "");
  }

  public static void setLibraryContent(final Bundle params, final String libraryContent) {
    checkBundle(params);

    params.putString(LibraryContent.KEY, libraryContent);
  }

  public static String getIpAddress(final Bundle params) {
    checkBundle(params);

    return params.getString(IpAddress.KEY, "");
  }

  public static void setIpAddress(final Bundle params, final String ipAddress) {
    checkBundle(params);

    params.putString(IpAddress.KEY, ipAddress);
  }

  public static void setHostType(final Bundle params, final HostType hostType) {
    checkBundle(params);

    // Stored as a Serializable, so getHostType has to cast it back.
    params.putSerializable(HostTypeRes.KEY, hostType);
  }

  public static HostType getHostType(final Bundle params) {
    checkBundle(params);

    // The cast yields null when no host type was ever set on this bundle.
    return (HostType) params.getSerializable(HostTypeRes.KEY);
  }

  public static void setSecureMode(final Bundle params, final boolean aSecureMode) {
    checkBundle(params);

    params.putBoolean(SecureMode.KEY, aSecureMode);
  }

  public static boolean isSecureMode(final Bundle params) {
    checkBundle(params);

    return params.getBoolean(SecureMode.KEY, false);
  }

  private static void checkBundle(final Bundle params) {
    if (params == null) {
      throw new IllegalArgumentException("parameters may not be null");
    }
  }

  /**
   * The keys sit in private nested interfaces, so outside code can reach these entries only
   * through the methods above.
   */
  private static interface PinCode {
    public static final String KEY = "user.pin.code";
  }

  private static interface IpAddress {
    public static final String KEY = "user.ip.address";
  }

  private static interface HostTypeRes {
    public static final String KEY = "user.host.type";
  }

  private static interface SecureMode {
    public static final String KEY = "user.secure.mode";
  }

  private static interface LibraryContent {
    public static final String KEY = "user.library.content";
  }

}
