/*
 * Connects a plain TCP socket using the timeouts from the HTTP client's parameters, then wraps it
 * in TLS with the host name sent as SNI and HTTPS host name checking turned on, before
 * handshaking. connectSocket does the connecting and hands the plain socket to the layered
 * createSocket, which does the TLS setup. The no-argument createSocket only supplies an
 * unconnected plain socket, and isSecure tells TLS sockets apart from plain ones.
 */
package org.selmeno.mypath.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory for the user web service: it names the server (SNI) on each TLS socket, so
 * that a host serving several names hands out the right certificate.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {
    /**
     * The platform's default TLS factory, shared by every socket this instance wraps.
     */
    private final javax.net.ssl.SSLSocketFactory mFactory =
            (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket plain = (sock != null) ? sock : createSocket();
        // Binds only when a local address or port is asked for; otherwise the system picks both.
        // Math.max turns a negative port into 0, meaning any free port.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The read timeout is set on the plain socket, and the TLS socket built over it reads
        // through that socket.
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // autoClose is true, so closing the TLS socket also closes this plain socket.
        return createSocket(plain, host, port, true);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) mFactory.createSocket(socket, host, port, autoClose);

        // The parameters are a copy, so the changes take effect only once setSSLParameters is
        // called.
        SSLParameters sslParams = ssl.getSSLParameters();
        sslParams.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(host)));
        // "HTTPS" makes the handshake check that the server's certificate matches the host name,
        // not just that it chains to a known authority.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(sslParams);

        // Handshaking here makes a certificate or name mismatch throw IOException during the
        // connect, rather than on the first read.
        ssl.startHandshake();
        return ssl;
    }
}
