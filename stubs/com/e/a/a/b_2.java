// Stand-in for the account (sign-in) service's binder interface, called by its shrunk name
// com.e.a.a.b_2. The real service is never called: a_2.a(IBinder) hands out a local binder that
// answers as an account service with no signed-in account would: it registers the client, and
// answers every request with a failure saying that no account is signed in.
package com.e.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public interface b_2 extends android.os.IInterface {
    /** Registers a client; results come to the callback. Returns the request id. */
    String a(String clientId, String clientSecret, String packageName, com.e.a.a.a_2 callback) throws RemoteException;

    /** Unregisters the client of that request id. */
    boolean a(String requestId) throws RemoteException;

    /** Sends request apiID (10: a new access token) for the registered client. */
    boolean a(int apiID, String requestId, Bundle data) throws RemoteException;

    abstract class a_2 extends Binder implements b_2 {
        public static b_2 a(IBinder service) {
            return service instanceof b_2 ? (b_2) service : new NoAccount();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class NoAccount extends a_2 {
        private final Map<String, com.e.a.a.a_2> callbacks = new HashMap<>();

        @Override
        public synchronized String a(String clientId, String clientSecret, String packageName, com.e.a.a.a_2 callback) {
            String requestId = UUID.randomUUID().toString();
            callbacks.put(requestId, callback);
            return requestId;
        }

        @Override
        public synchronized boolean a(String requestId) {
            return callbacks.remove(requestId) != null;
        }

        @Override
        public boolean a(int apiID, String requestId, Bundle data) throws RemoteException {
            com.e.a.a.a_2 callback;
            synchronized (this) {
                callback = callbacks.get(requestId);
            }
            if (callback == null) {
                return false;
            }
            Bundle result = new Bundle();
            result.putString("error_code", "NO_ACCOUNT");
            result.putString("error_message", "No account is signed in on this device.");
            callback.a(apiID, false, result);
            return true;
        }
    }
}
