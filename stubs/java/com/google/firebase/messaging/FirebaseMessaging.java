// Stand-in for Firebase Cloud Messaging (push service, not served): keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing and only records the topic, while Firebase returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed so far, for whoever drives the run. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
