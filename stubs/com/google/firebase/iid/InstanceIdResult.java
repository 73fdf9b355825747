// Stand-in for firebase-iid's InstanceIdResult (the library is not served here).
// Holds the push token of this app instance.
package com.google.firebase.iid;

/**
 * A class without getId here, whereas the library's InstanceIdResult is an interface with getId
 * and getToken.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
