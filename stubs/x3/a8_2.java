// Stand-in for Play services' RuntimeRemoteException (shrunk name x3.a8): a RemoteException
// rethrown unchecked.
package x3;

public class a8_2 extends RuntimeException {
    public a8_2(android.os.RemoteException cause) {
        super(cause);
    }
}
