/*
 * Base for client-side Binder proxies: it builds request parcels tagged with the interface
 * descriptor and performs calls, returning the reply parcel. The caller owns and must recycle the
 * returned reply.
 */
package app.text;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // The receiving stub checks this token against its own descriptor before unmarshalling
        // arguments.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    protected final Parcel transact(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a synchronous call that blocks until the remote side replies.
            binder.transact(code, parcel, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, so callers must not reuse it after
            // transact.
            parcel.recycle();
        }
    }
}
