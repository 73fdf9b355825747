// Stand-in for firebase-iid's FirebaseInstanceId (the library is not served here).
// Makes one push token per process from random UUIDs and hands out the same token on every call.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private InstanceIdResult result;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            // A new token is made in each process, whereas the library keeps its token across
            // restarts until the instance ID is deleted.
            result = new InstanceIdResult(UUID.randomUUID().toString().replace("-", "") + ":"
                    + UUID.randomUUID().toString().replace("-", ""));
        }
        return Tasks.forResult(result);
    }
}
