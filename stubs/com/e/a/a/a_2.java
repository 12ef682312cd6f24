// Stand-in for the account service's result callback (a sign-in service's binder interface,
// called by its shrunk name com.e.a.a.a_2): a_3 is the local binder a client extends.
package com.e.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    /** The result of request apiID: on success the result, else "error_code" and "error_message". */
    void a(int apiID, boolean isSuccessful, Bundle result) throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
