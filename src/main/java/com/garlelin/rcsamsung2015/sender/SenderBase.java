/*
 * Empty abstract base class that the holder classes extend.
 */
package com.garlelin.rcsamsung2015.sender;

public abstract class SenderBase {
  
}
