/*
 * Checked exception that carries only a detail message.
 */
package com.dratevik.wildbirds.core.cache;

public class NotEnoughSpace extends Exception {

  public NotEnoughSpace(String detailMessage) {
    super(detailMessage);
  }
}
