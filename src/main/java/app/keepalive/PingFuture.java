package app.keepalive;

import com.google.common.base.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used for ping operations.
 */
public class PingFuture{

  private static final Logger logger = Logger.getLogger(PingFuture.class.getName());

  // A map from a callback to its executor.
  private Map<Transport.PingCallback, Executor> callbacks = new LinkedHashMap<Transport.PingCallback, Executor>();
  /**
   * Set once, by complete() or fail(); from then on the callbacks map is null and never read
   * again.
   */
  private boolean shutdown;
  private Throwable failure;
  private long durationNanos;
  private final long startTime;
  // Source of the elapsed time, read in nanoseconds.
  private final Stopwatch stopwatch;

  /**
   * startTime is only stored for getStartTime(); the reported duration comes from the stopwatch
   * alone.
   */
  public PingFuture(long startTime, Stopwatch stopwatch) {
    this.startTime = startTime;
    this.stopwatch = stopwatch;
  }

  /** Registers the callback, or runs it at once if the ping has already finished. */
  public void addCallback(Transport.PingCallback callback, Executor executor) {
    // Callbacks run outside the lock, so a callback that calls back into this object cannot block
    // on its monitor.
    Runnable runnable = null;
    synchronized (this) {
      if (!shutdown) {
        // Registering the same callback twice keeps one entry with the latest executor, in its
        // first position.
        callbacks.put(callback, executor);
      } else if (failure != null) {
        runnable = failureRunnable(callback, failure);
      } else {
        runnable = successRunnable(callback, durationNanos);
      }
    }
    if (runnable != null) {
      execute(executor, runnable);
    }
  }

  public long getStartTime(){
    return startTime;
  }

  /** Returns false if the ping has already completed or failed. */
  public boolean complete() {
    Map<Transport.PingCallback, Executor> callbacks;
    long durationNanos;

    synchronized (this) {
      if (shutdown) {
        return false;
      }
      shutdown = true;

      // Stored so that callbacks added after completion receive this same duration.
      durationNanos = this.durationNanos = stopwatch.elapsed(TimeUnit.NANOSECONDS);
      callbacks = this.callbacks;
      this.callbacks = null;
    }

    // The map keeps insertion order, so callbacks are notified in the order they were registered.
    for (Map.Entry<Transport.PingCallback, Executor> entry : callbacks.entrySet()) {
      execute(entry.getValue(), successRunnable(entry.getKey(), durationNanos));
    }
    return true;
  }

  /** Does nothing if the ping has already completed or failed. */
  public void fail(Throwable failure) {
    Map<Transport.PingCallback, Executor> callbacks;

    synchronized (this) {
      if (shutdown){
        return;
      }
      shutdown = true;

      this.failure = failure;
      callbacks = this.callbacks;
      this.callbacks = null;
    }

    for (Map.Entry<Transport.PingCallback, Executor> entry : callbacks.entrySet()) {
      PingFuture.notifyFailure(entry.getKey(), entry.getValue(), failure);
    }
  }

  public static void notifyFailure(
      Transport.PingCallback callback, Executor executor, Throwable failure) {
    execute(executor, failureRunnable(callback, failure));
  }

  /**
   * A rejecting executor is only logged, so the remaining callbacks are still notified.
   */
  private static void execute(Executor executor, Runnable runnable) {
    try {
      executor.execute(runnable);
    } catch (Throwable t) {
      logger.log(Level.SEVERE, "Failed to execute PingCallback", t);
    }
  }

  private static Runnable successRunnable(final Transport.PingCallback callback, final long duration) {
    return new Runnable() {
      @Override
      public void run() {
        callback.onSuccess(duration);
      }
    };
  }

  private static Runnable failureRunnable(final Transport.PingCallback callback, final Throwable failure) {
    return new Runnable() {
      @Override
      public void run() {
        callback.onFailure(failure);
      }
    };
  }
}
