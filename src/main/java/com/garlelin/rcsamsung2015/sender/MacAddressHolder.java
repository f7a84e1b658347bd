/*
 * Holds a private list of MAC address files, here only eth0's sysfs path, and a log tag.
 */
package com.garlelin.rcsamsung2015.sender;

import java.io.File;

public class MacAddressHolder extends SenderBase {
  private static final File[] macFiles = new File[]{
    new File("/sys/class/net/eth0/address")
  };
  private static final String logTag = MacAddressHolder.class.getSimpleName();
}
