package com.dratevik.wildbirds.modules.video.internal;

import android.content.Context;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * Reflective access to the hidden Android PolicyManager,
 * used to create new {@link Window} instances.
 */
public class PolicyManager
{
  /**
   * The class name of the stock android PolicyManager
   */
  private static final String policyClassName = "com.android.internal.policy.PolicyManager";

  /**
   * The policy class. It is resolved at static initialization and cached
   */
  private static final Class policyClass;

  /**
   * Static class initialization
   */
  static
  {
    // A missing class fails static initialization, so the first use of PolicyManager throws
    // ExceptionInInitializerError and later uses throw NoClassDefFoundError.
    try
    {
      // Go find the actual PolicyManager class
      policyClass = Class.forName(policyClassName);
    }
    catch (ClassNotFoundException e) {
      throw new RuntimeException(policyClassName + " could not be loaded", e);
    }
  }



  /**
   * Only static methods; never instantiated.
   */
  private PolicyManager() {}


  /**
   * Expose {@link com.android.internal.policy.PolicyManager#makeNewWindow} via reflection
   *
   * @param context used to construct the real window
   * @return the functional window
   */
  public static android.view.Window createWindow( Context context ) {
    try {
      // Looked up again on every call. The target is static, so invoke is given a null receiver.
      Method makeNewWindow = policyClass.getMethod(
          "makeNewWindow",
          new Class[] {
              Context.class
          }
      );
      return (android.view.Window) makeNewWindow.invoke( null, context );
    } catch( Exception e ) {
      // Every reflective failure, including an exception thrown inside makeNewWindow, is rethrown
      // unchecked.
      throw new RuntimeException(
          policyClassName + ".makeNewWindow could not be invoked", e
      );
    }
  }

}
