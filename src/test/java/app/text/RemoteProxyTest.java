/*
 * Checks RemoteProxy's request and reply handling against a local Binder instead of a remote
 * service. EchoProxy builds a request through newRequestParcel, writes a string and transacts with
 * code 7. EchoBinder checks the interface token, then writes back either an exception or the code
 * with the upper-cased text. One test covers the normal reply and the other an exception carried
 * back in the reply.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteProxyTest {

    private static final String DESCRIPTOR = "app.text.IEcho";

    /** Answers in upper case, or with an exception for an empty request. */
    private static final class EchoBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws unless the request begins with the DESCRIPTOR token, so the
            // request built by newRequestParcel must carry it.
            data.enforceInterface(DESCRIPTOR);
            String text = data.readString();
            if (text.isEmpty()) {
                // The exception goes into the reply parcel instead of being thrown here. The
                // second test asserts that the caller receives it as an IllegalArgumentException
                // with the same message.
                reply.writeException(new IllegalArgumentException("empty"));
            } else {
                reply.writeNoException();
                reply.writeString(code + ":" + text.toUpperCase());
            }
            return true;
        }
    }

    private static final class EchoProxy extends RemoteProxy {
        EchoProxy(android.os.IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        String echo(String text) throws RemoteException {
            Parcel request = newRequestParcel();
            request.writeString(text);
            Parcel reply = transact(7, request);
            String answer = reply.readString();
            // The reply parcel returned by transact belongs to the caller, which recycles it after
            // reading the answer.
            reply.recycle();
            return answer;
        }
    }

    @Test
    public void transactsTheTokenedRequestAndReadsTheReply() throws RemoteException {
        // Code 7 and "hello" come back as "7:HELLO".
        assertEquals("7:HELLO", new EchoProxy(new EchoBinder()).echo("hello"));
    }

    @Test
    public void replyWithAnExceptionThrowsIt() throws RemoteException {
        try {
            new EchoProxy(new EchoBinder()).echo("");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("empty", e.getMessage());
        }
    }
}
