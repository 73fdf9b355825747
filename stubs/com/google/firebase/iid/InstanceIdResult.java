// Stand-in for firebase-iid's InstanceIdResult (the library is not served here).
// Holds the instance id and the push token of this app instance.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
