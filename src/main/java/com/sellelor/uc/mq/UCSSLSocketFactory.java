/*
 * Wraps another SSLSocketFactory so that every socket it creates passes through makeSocketSafe,
 * which puts SSL sockets inside NoSSLv3SSLSocket and records the result for getSokcet.
 * Cipher-suite queries and socket creation are all done by the delegate factory; this class only
 * post-processes the returned socket. DelegateSSLSocket forwards each SSLSocket and Socket call it
 * overrides to the wrapped socket, and NoSSLv3SSLSocket changes just setEnabledProtocols,
 * rewriting a request for SSLv3 alone into the protocols the socket already has enabled. Each
 * create call overwrites the recorded socket, so getSokcet gives the most recent one.
 */
package com.sellelor.uc.mq;

import com.sellelor.uc.base.log.LogUtil;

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

/**
 * SSLSocket协议版本设置扩展
 *
 */
public class UCSSLSocketFactory extends SSLSocketFactory {

    private static final String TAG = "UCSSLSocketFactory";

    /**
     * Does all cipher-suite and socket work; this class never creates a socket itself.
     */
    private final SSLSocketFactory delegate;

    /**
     * Last socket returned by any createSocket call, wrapped or not; it is replaced on every call
     * without synchronization, so concurrent creates leave whichever wrote last.
     */
    private Socket socket;

    public UCSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null before the first createSocket call.
     */
    public Socket getSokcet() {
        return socket;
    }

    // wraps SSL sockets so that a request for SSLv3 only is reduced to the other enabled protocols
    private Socket makeSocketSafe(Socket socket) {
        // Non-SSL sockets are handed back unchanged but still recorded.
        if (socket instanceof SSLSocket) {
            socket = new NoSSLv3SSLSocket((SSLSocket) socket);

        }
        this.socket = socket;
        return this.socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layered form: the delegate builds the SSL socket over the existing socket s, and autoClose
     * decides, per the SSLSocketFactory contract, whether closing it also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return makeSocketSafe(delegate.createSocket(s, host, port, autoClose));
    }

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
     * SSLSocket代理类
     */
    public class DelegateSSLSocket extends SSLSocket {

        /**
         * Every overridden call is sent here; Socket methods not overridden below run on the
         * wrapper's own base socket, which this class never connects.
         */
        protected final SSLSocket delegateSocket;

        /**
         * Package-private and non-static, so each instance holds a reference to its enclosing
         * factory.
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

        @Override
        public void startHandshake() throws IOException {
            // The handshake runs on the delegate with its own enabled protocols, so a
            // setEnabledProtocols made through the wrapper, rewritten or not, is what it uses.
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

        @Override
        public void bind(SocketAddress localAddr) throws IOException {
            delegateSocket.bind(localAddr);
        }

        /**
         * synchronized locks the wrapper, not the delegate, so it does not exclude threads calling
         * the delegate directly; the same holds for the other synchronized buffer and timeout
         * accessors.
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
         * Streams come straight from the delegate, so reads and writes bypass the wrapper
         * entirely.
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
         * String output shows the delegate's description, not the wrapper's class.
         */
        @Override
        public String toString() {
            return delegateSocket.toString();
        }

        /**
         * True for the wrapper itself or for anything the delegate calls equal, so
         * wrapper.equals(delegate) holds whenever the delegate equals itself, while the reverse
         * call is decided by the delegate alone.
         */
        @Override
        public boolean equals(Object o) {
            return o == this || delegateSocket.equals(o);
        }

        @Override
        public int hashCode() {
            // Matches the delegate's hash, so a wrapper and an object it equals through the
            // delegate hash alike.
            return delegateSocket.hashCode();
        }
    }

    /**
     * 重写协议版本设置扩展
     */
    private class NoSSLv3SSLSocket extends DelegateSSLSocket {
        /**
         * Private, so only code in UCSSLSocketFactory, here makeSocketSafe, creates these
         * wrappers.
         */
        private NoSSLv3SSLSocket(SSLSocket delegate) {
            super(delegate);
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            // Only a request of exactly one element equal to SSLv3, compared case-sensitively, is
            // rewritten; null, empty or longer arrays, even ones containing SSLv3, go to the
            // delegate unchanged.
            if (protocols != null && protocols.length == 1 && "SSLv3".equals(protocols[0])) {
                // Copied into an ArrayList because a list from Arrays.asList cannot shrink; the
                // basis is the socket's currently enabled protocols, not the request.
                List<String> enabledProtocols = new ArrayList<String>(Arrays.asList(delegateSocket.getEnabledProtocols()));
                // Example: enabled [SSLv3, TLSv1, TLSv1.2] has size 3, so SSLv3 is removed and
                // [TLSv1, TLSv1.2] is set. Enabled [SSLv3] alone has size 1, so it is logged and
                // SSLv3 is set after all. Enabled [TLSv1, TLSv1.2] loses nothing and is set again
                // as is.
                if (enabledProtocols.size() > 1) {
                    enabledProtocols.remove("SSLv3");
                    LogUtil.d(TAG, "Removed SSLv3 from enabled protocols");
                } else {
                    // With zero or one enabled protocol nothing is removed; that list, possibly
                    // empty, still replaces the request below.
                    LogUtil.i(TAG, "SSL stuck with protocol available for " + String.valueOf(enabledProtocols));
                }
                protocols = enabledProtocols.toArray(new String[enabledProtocols.size()]);
            }
            // Every path ends at the delegate, with either the caller's array or the rebuilt one.
            super.setEnabledProtocols(protocols);
        }
    }

}
