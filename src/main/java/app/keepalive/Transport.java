/*
 * Declares only a nested callback that a ping reports to once, with either the round-trip time in
 * nanoseconds or the cause of its failure.
 */
package app.keepalive;

/**
 * The transport side of a keep-alive ping.
 */
public interface Transport {

    /**
     * Told once how a ping ended.
     */
    interface PingCallback {

        /**
         * The ping was answered after roundTripTimeNanos.
         */
        void onSuccess(long roundTripTimeNanos);

        void onFailure(Throwable cause);
    }
}
