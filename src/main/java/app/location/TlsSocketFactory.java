/*
 * Decorates an SSLSocketFactory: every createSocket overload forwards to the wrapped factory and
 * passes the result through enableTls, while cipher suite queries forward unchanged.
 */
package app.location;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another socket factory and restricts the enabled
 * protocols of the created SSL sockets to TLSv1.2.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Single protocol list passed to setEnabledProtocols for every SSL socket created through this
     * factory.
     */
    public static final String[] TLS_PROTOCOLS = new String[]{
            "TLSv1.2"
    };

    public final SSLSocketFactory delegate;

    public TlsSocketFactory(final SSLSocketFactory decorated) {
        this.delegate = decorated;
    }

    public final Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket are returned untouched; setEnabledProtocols throws
        // IllegalArgumentException if the platform does not support a listed protocol.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing connected socket; autoClose decides whether
        // closing the SSL socket also closes the underlying one.
        return enableTls(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHos, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHos, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
