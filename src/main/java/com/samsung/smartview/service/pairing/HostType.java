/*
 * Enum of two host types, each carrying a fixed integer value.
 */
package com.samsung.smartview.service.pairing;

public enum HostType {

  FOX_P(0), GOLF_P(1);

  private final int value;

  private HostType(final int aValue) {
    value = aValue;
  }

  public int getValue() {
    return value;
  }
}
