/*
 * Declares one no-argument dispose method that implementers run when torn down.
 */
package com.dratevik.wildbirds.ui.imagezoom.utils;

public interface IDisposable {
  public void dispose();
}
