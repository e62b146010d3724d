/*
 * Passes the given Context to the ObserverManager constructor and adds nothing else.
 */
package app.base;

import android.content.Context;

import app.monitor.ObserverManager;

public class ContextSupport
extends ObserverManager{

  public ContextSupport(Context context){
    super(context);
  }
}
