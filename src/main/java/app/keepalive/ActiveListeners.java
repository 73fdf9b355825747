/*
 * Keeps a set of active listeners, calling onActive when the first one is added and onInactive
 * when the last one is removed.
 */
package app.keepalive;

import java.util.HashSet;

/**
 * Invokes abstract methods upon being active or inactive.
 */
public abstract class ActiveListeners<T> {

  private final HashSet<T> listeners = new HashSet<T>();

  public final void setActive(T svc, boolean isActive) {
    // The size is read before the change, so adding a listener that is already present or removing
    // an absent one fires no callback.
    int size = listeners.size();
    if (isActive) {
      listeners.add(svc);
      if (size == 0) {
        onActive();
      }
    } else {
      if (listeners.remove(svc)) {
        if (size == 1) {
          onInactive();
        }
      }
    }
  }

  public final boolean isActive() {
    return !listeners.isEmpty();
  }

  protected abstract void onActive();

  protected abstract void onInactive();
}
