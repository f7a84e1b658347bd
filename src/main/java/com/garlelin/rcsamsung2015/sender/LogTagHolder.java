/*
 * Keeps a private log tag set to this class's simple name.
 */
package com.garlelin.rcsamsung2015.sender;

public class LogTagHolder extends SenderBase {
  private static final String logTag = LogTagHolder.class.getSimpleName();
}
