// Stand-in for firebase-messaging's FirebaseMessaging (the library is not served here).
// Topic subscriptions are kept in memory for the life of the process.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Adds the topic to the subscribed set; the task is complete when it returns. A name that is
     * not a valid topic name throws IllegalArgumentException.
     */
    public Task<Void> subscribeToTopic(String topic) {
        if (topic != null && topic.startsWith(TOPIC_PREFIX)) {
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        if (topics.add(topic)) {
            Log.d(TAG, "Subscribed to topic: " + topic);
        }
        // The task is already complete here, whereas the library's task completes only after the
        // server confirms the subscription, and it can fail.
        return Tasks.forResult(null);
    }
}
