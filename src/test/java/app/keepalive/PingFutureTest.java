/*
 * Tests PingFuture's one-shot outcome: whichever of complete or fail comes first decides it, and
 * every callback, even one added later, hears that outcome through its own executor. A fake Ticker
 * reading the now field lets each test fix the elapsed time exactly.
 */
package app.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class PingFutureTest {

    /**
     * Nanoseconds returned by the fake ticker; tests advance it to set the round-trip time.
     */
    private long now = 1000;
    private final List<String> heard = new ArrayList<>();
    /**
     * Runs callbacks on the calling thread, so heard is filled before the assertions run.
     */
    private final Executor direct = Runnable::run;

    private PingFuture ping() {
        return new PingFuture(42, Stopwatch.createStarted(new Ticker() {
            @Override
            public long read() {
                return now;
            }
        }));
    }

    private Transport.PingCallback callback(String name) {
        return new Transport.PingCallback() {
            @Override
            public void onSuccess(long roundTripTimeNanos) {
                heard.add(name + " ok " + roundTripTimeNanos);
            }

            @Override
            public void onFailure(Throwable cause) {
                heard.add(name + " failed " + cause.getMessage());
            }
        };
    }

    @Test
    public void completesOnceAndTellsEveryCallbackTheElapsedTime() {
        PingFuture ping = ping();
        ping.addCallback(callback("a"), direct);
        ping.addCallback(callback("b"), direct);
        now += 250;

        assertTrue(ping.complete());
        // The second complete returns false and the later fail is ignored, so c still gets the 250
        // taken at the first complete, not 1249.
        now += 999;
        assertFalse(ping.complete());
        ping.fail(new IOException("late"));
        ping.addCallback(callback("c"), direct);

        assertEquals(List.of("a ok 250", "b ok 250", "c ok 250"), heard);
    }

    @Test
    public void failureReachesEveryCallbackAlsoLateOnes() {
        PingFuture ping = ping();
        ping.addCallback(callback("a"), direct);
        ping.fail(new IOException("closed"));
        // complete after fail returns false, and b, added late, still gets the failure.
        assertFalse(ping.complete());
        ping.addCallback(callback("b"), direct);

        assertEquals(List.of("a failed closed", "b failed closed"), heard);
    }

    @Test
    public void throwingExecutorIsLoggedAndTheOthersStillRun() {
        PingFuture ping = ping();
        // This executor throws instead of running the callback, so a never hears anything, yet b
        // must still be told.
        ping.addCallback(callback("a"), runnable -> {
            throw new IllegalStateException("rejected");
        });
        ping.addCallback(callback("b"), direct);
        now += 7;

        assertTrue(ping.complete());
        assertEquals(List.of("b ok 7"), heard);
    }
}
