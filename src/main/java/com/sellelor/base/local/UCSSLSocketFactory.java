/*
 * Wraps another SSLSocketFactory so that every socket it creates passes through makeSocketSafe,
 * which puts SSLSocket instances inside NoSSLv3SSLSocket and returns other sockets unchanged. The
 * wrapper forwards almost every socket call to the real socket but intercepts setEnabledProtocols.
 * When a caller asks for SSLv3 as its only protocol, the socket's currently enabled protocols
 * minus SSLv3 are set instead. Cipher suite queries go straight to the wrapped factory. The most
 * recently returned socket is also kept in a field, readable through getSokcet.
 */
package com.sellelor.base.local;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class UCSSLSocketFactory extends SSLSocketFactory {
    
    private static final String TAG = "UCSSLSocketFactory";

    /**
     * The real factory. Every createSocket overload builds the socket here first, so protocol and
     * cipher defaults come from it.
     */
    private final SSLSocketFactory delegate;
    /**
     * Each createSocket call on any overload overwrites this field, so it refers only to the last
     * socket this factory instance made, whichever thread asked for it.
     */
    private Socket socket;
    public Socket getSokcet() {
        return socket;
    }
    /**
     * The delegate is not checked here, so a null delegate fails only when a method first uses it,
     * with a NullPointerException.
     */
    public UCSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Stores the result in the socket field before returning it. A null from the delegate is not
     * an SSLSocket, so null is stored and returned.
     */
    private Socket makeSocketSafe(Socket socket) {
        if (socket instanceof SSLSocket) {
            this.socket = new NoSSLv3SSLSocket((SSLSocket) socket);
        } else {
            this.socket = socket;
        }
        return this.socket;
    }


    /**
     * Cipher suite lists come from the wrapped factory unchanged; only protocols are adjusted, and
     * only per socket.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an existing socket. With autoClose true, closing the returned socket also
     * closes the given one, as SSLSocketFactory defines.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return makeSocketSafe(delegate.createSocket(socket, host, port, autoClose));
    }

    /**
     * Every overload works the same way: the delegate creates the socket, then makeSocketSafe
     * wraps it. An IOException from the delegate propagates and leaves the socket field unchanged.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return makeSocketSafe(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return makeSocketSafe(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return makeSocketSafe(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return makeSocketSafe(delegate.createSocket(address, port, localAddress, localPort));
    }


    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing factory.
     * Only setEnabledProtocols differs from DelegateSSLSocket.
     */
    private class NoSSLv3SSLSocket extends DelegateSSLSocket {

        private NoSSLv3SSLSocket(SSLSocket delegate) {
            super(delegate);
        }


        @Override
        public void setEnabledProtocols(String[] protocols) {

            // Only a request naming SSLv3 and nothing else is rewritten. {"TLSv1", "SSLv3"} or a
            // null array pass through unchanged.
            if (protocols != null && protocols.length == 1 && "SSLv3".equals(protocols[0])) {
                // Starts from the real socket's current protocols, not the requested one. The copy
                // into an ArrayList is needed because Arrays.asList returns a fixed-size list,
                // whose remove would throw UnsupportedOperationException.
                List<String> enabledProtocols = new ArrayList<String>(Arrays.asList(delegateSocket.getEnabledProtocols()));
                // With two or more protocols enabled, SSLv3 is removed, so {"SSLv3", "TLSv1"}
                // becomes {"TLSv1"}. With a single entry nothing is removed, and the socket keeps
                // that one protocol, which may itself be SSLv3.
                if (enabledProtocols.size() > 1) {
                    enabledProtocols.remove("SSLv3");
                    Log.d(TAG, "Removed SSLv3 from enabled protocols");
                } else {
                    Log.i(TAG, "SSL stuck with protocol available for " + String.valueOf(enabledProtocols));
                }
                // In both branches the caller's SSLv3-only array is replaced by the socket's
                // current list. The caller gets exactly SSLv3 only if it was already the sole
                // enabled protocol.
                protocols = enabledProtocols.toArray(new String[enabledProtocols.size()]);
            }
            // super is DelegateSSLSocket here, which passes the array on to delegateSocket.
            super.setEnabledProtocols(protocols);
        }
    }



    /**
     * Each overridden method forwards to delegateSocket. Methods not overridden here run
     * SSLSocket's own code on this wrapper, whose base socket is never bound or
     * connected, and do not reach delegateSocket.
     */
    public class DelegateSSLSocket extends SSLSocket {

        /**
         * The socket that does the real I/O and handshake; the overridden methods do not use the
         * wrapper's own SSLSocket state.
         */
        protected final SSLSocket delegateSocket;

        /**
         * The constructor is package-private, so code outside this package cannot create a wrapper
         * directly.
         */
        DelegateSSLSocket(SSLSocket delegate) {
            this.delegateSocket = delegate;
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegateSocket.getSupportedCipherSuites();
        }

        @Override
        public String[] getEnabledCipherSuites() {
            return delegateSocket.getEnabledCipherSuites();
        }

        @Override
        public void setEnabledCipherSuites(String[] suites) {
            delegateSocket.setEnabledCipherSuites(suites);
        }

        @Override
        public String[] getSupportedProtocols() {
            return delegateSocket.getSupportedProtocols();
        }

        @Override
        public String[] getEnabledProtocols() {
            return delegateSocket.getEnabledProtocols();
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            delegateSocket.setEnabledProtocols(protocols);
        }

        /**
         * On the real socket, getSession may start a handshake if none has run yet, as SSLSocket
         * defines.
         */
        @Override
        public SSLSession getSession() {
            return delegateSocket.getSession();
        }

        @Override
        public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
            delegateSocket.addHandshakeCompletedListener(listener);
        }

        @Override
        public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
            delegateSocket.removeHandshakeCompletedListener(listener);
        }

        /**
         * The handshake runs on the real socket, so protocols set through setEnabledProtocols take
         * effect there.
         */
        @Override
        public void startHandshake() throws IOException {
            delegateSocket.startHandshake();
        }

        @Override
        public void setUseClientMode(boolean mode) {
            delegateSocket.setUseClientMode(mode);
        }

        @Override
        public boolean getUseClientMode() {
            return delegateSocket.getUseClientMode();
        }

        @Override
        public void setNeedClientAuth(boolean need) {
            delegateSocket.setNeedClientAuth(need);
        }

        @Override
        public void setWantClientAuth(boolean want) {
            delegateSocket.setWantClientAuth(want);
        }

        @Override
        public boolean getNeedClientAuth() {
            return delegateSocket.getNeedClientAuth();
        }

        @Override
        public boolean getWantClientAuth() {
            return delegateSocket.getWantClientAuth();
        }

        @Override
        public void setEnableSessionCreation(boolean flag) {
            delegateSocket.setEnableSessionCreation(flag);
        }

        @Override
        public boolean getEnableSessionCreation() {
            return delegateSocket.getEnableSessionCreation();
        }

        @Override
        public SSLParameters getSSLParameters() {
            return delegateSocket.getSSLParameters();
        }

        @Override
        public void setSSLParameters(SSLParameters params) {
            delegateSocket.setSSLParameters(params);
        }

        /**
         * Connection state lives only in delegateSocket. isBound, isConnected and isClosed below
         * read it back from there, so their answers match these calls.
         */
        @Override
        public void bind(SocketAddress localAddr) throws IOException {
            delegateSocket.bind(localAddr);
        }

        /**
         * This synchronized modifier, like those on the buffer-size and timeout accessors, locks
         * the wrapper, not delegateSocket.
         */
        @Override
        public synchronized void close() throws IOException {
            delegateSocket.close();
        }

        @Override
        public void connect(SocketAddress remoteAddr) throws IOException {
            delegateSocket.connect(remoteAddr);
        }

        @Override
        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            delegateSocket.connect(remoteAddr, timeout);
        }

        @Override
        public SocketChannel getChannel() {
            return delegateSocket.getChannel();
        }

        @Override
        public InetAddress getInetAddress() {
            return delegateSocket.getInetAddress();
        }

        /**
         * Data flows through the real socket's streams, and the wrapper adds no buffering or
         * transformation.
         */
        @Override
        public InputStream getInputStream() throws IOException {
            return delegateSocket.getInputStream();
        }

        @Override
        public boolean getKeepAlive() throws SocketException {
            return delegateSocket.getKeepAlive();
        }

        @Override
        public InetAddress getLocalAddress() {
            return delegateSocket.getLocalAddress();
        }

        @Override
        public int getLocalPort() {
            return delegateSocket.getLocalPort();
        }

        @Override
        public SocketAddress getLocalSocketAddress() {
            return delegateSocket.getLocalSocketAddress();
        }

        @Override
        public boolean getOOBInline() throws SocketException {
            return delegateSocket.getOOBInline();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return delegateSocket.getOutputStream();
        }

        @Override
        public int getPort() {
            return delegateSocket.getPort();
        }

        @Override
        public synchronized int getReceiveBufferSize() throws SocketException {
            return delegateSocket.getReceiveBufferSize();
        }

        @Override
        public SocketAddress getRemoteSocketAddress() {
            return delegateSocket.getRemoteSocketAddress();
        }

        @Override
        public boolean getReuseAddress() throws SocketException {
            return delegateSocket.getReuseAddress();
        }

        @Override
        public synchronized int getSendBufferSize() throws SocketException {
            return delegateSocket.getSendBufferSize();
        }

        @Override
        public int getSoLinger() throws SocketException {
            return delegateSocket.getSoLinger();
        }

        @Override
        public synchronized int getSoTimeout() throws SocketException {
            return delegateSocket.getSoTimeout();
        }

        @Override
        public boolean getTcpNoDelay() throws SocketException {
            return delegateSocket.getTcpNoDelay();
        }

        @Override
        public int getTrafficClass() throws SocketException {
            return delegateSocket.getTrafficClass();
        }

        @Override
        public boolean isBound() {
            return delegateSocket.isBound();
        }

        @Override
        public boolean isClosed() {
            return delegateSocket.isClosed();
        }

        @Override
        public boolean isConnected() {
            return delegateSocket.isConnected();
        }

        @Override
        public boolean isInputShutdown() {
            return delegateSocket.isInputShutdown();
        }

        @Override
        public boolean isOutputShutdown() {
            return delegateSocket.isOutputShutdown();
        }

        @Override
        public void sendUrgentData(int value) throws IOException {
            delegateSocket.sendUrgentData(value);
        }

        @Override
        public void setKeepAlive(boolean keepAlive) throws SocketException {
            delegateSocket.setKeepAlive(keepAlive);
        }

        @Override
        public void setOOBInline(boolean oobinline) throws SocketException {
            delegateSocket.setOOBInline(oobinline);
        }

        @Override
        public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
            delegateSocket.setPerformancePreferences(connectionTime, latency, bandwidth);
        }

        @Override
        public synchronized void setReceiveBufferSize(int size) throws SocketException {
            delegateSocket.setReceiveBufferSize(size);
        }

        @Override
        public void setReuseAddress(boolean reuse) throws SocketException {
            delegateSocket.setReuseAddress(reuse);
        }

        @Override
        public synchronized void setSendBufferSize(int size) throws SocketException {
            delegateSocket.setSendBufferSize(size);
        }

        @Override
        public void setSoLinger(boolean on, int timeout) throws SocketException {
            delegateSocket.setSoLinger(on, timeout);
        }

        @Override
        public synchronized void setSoTimeout(int timeout) throws SocketException {
            delegateSocket.setSoTimeout(timeout);
        }

        @Override
        public void setTcpNoDelay(boolean on) throws SocketException {
            delegateSocket.setTcpNoDelay(on);
        }

        @Override
        public void setTrafficClass(int value) throws SocketException {
            delegateSocket.setTrafficClass(value);
        }

        @Override
        public void shutdownInput() throws IOException {
            delegateSocket.shutdownInput();
        }

        @Override
        public void shutdownOutput() throws IOException {
            delegateSocket.shutdownOutput();
        }

        /**
         * toString and hashCode report the wrapped socket, so the wrapper matches it in logs and
         * in hash-based collections.
         */
        @Override
        public String toString() {
            return delegateSocket.toString();
        }

        @Override
        public boolean equals(Object o) {
            // Returns true for this wrapper itself or for any object that delegateSocket.equals
            // accepts, such as the wrapped socket.
            return o == this || delegateSocket.equals(o);
        }

        @Override
        public int hashCode() {
            return delegateSocket.hashCode();
        }

    }

}
