// Stand-in for firebase-messaging's RemoteMessage (the library is not served here).
// Holds the sender, the data payload and an optional notification payload of one push;
// the public constructors let a test play the host delivering a push.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * This constructor exists only here, whereas the library builds a RemoteMessage from a Bundle
     * or through RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Never null; empty when the push has no data payload.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * Null when the push has no notification payload.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String sound;

        public Notification(String title, String body, String sound) {
            this.title = title;
            this.body = body;
            this.sound = sound;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }
}
