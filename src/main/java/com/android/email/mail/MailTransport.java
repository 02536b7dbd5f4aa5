/*
 * Carries a mail protocol's lines over one TCP socket. open connects either plainly or with SSL
 * from the start, depending on the flags. reopenTls later wraps the same connected socket in TLS.
 * Both routes go through connect, which runs the handshake checks and then builds fresh buffered
 * streams, so callers must fetch getInputStream again after reopenTls. writeLine and readLine do
 * the line framing, authenticate builds SASL PLAIN on them, and after close the object can be
 * opened again with the same settings.
 */
package com.android.email.mail;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuthBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A Transport over a TCP socket: plain, SSL from the start (HostAuthBean.FLAG_SSL) or upgraded by
 * STARTTLS (FLAG_TLS, through reopenTls). FLAG_TRUST_ALL accepts any server certificate.
 */
public class MailTransport implements Transport {
    /**
     * Bounds only how long socket.connect waits to reach the server; the read timeout below
     * applies separately to each blocking read.
     */
    public static final int SOCKET_CONNECT_TIMEOUT = 10 * 1000;
    public static final int SOCKET_READ_TIMEOUT = 60 * 1000;

    private String host;
    private final int port;
    private int flags;
    /**
     * Kept so each connect applies it to the new socket; setTimeout changes only this value, while
     * setSoTimeout also changes the live socket.
     */
    private int timeout = SOCKET_READ_TIMEOUT;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /** flags: the HostAuthBean FLAG_SSL / FLAG_TLS / FLAG_TRUST_ALL bits. */
    public MailTransport(String host, int port, int flags) {
        this.host = host;
        this.port = port;
        this.flags = flags;
    }

    /**
     * FLAG_TLS asks the protocol code to send its own STARTTLS command and then call reopenTls;
     * this class does not send it.
     */
    public boolean canTryTls() {
        return (flags & HostAuthBean.FLAG_TLS) != 0;
    }

    /**
     * SASL PLAIN with an initial response, as SMTP and POP3 take it. A refusal throws
     * ProtocolException; a broken connection another IOException.
     */
    @Override
    public void authenticate(String username, String password) throws IOException {
        // The token is NUL, username, NUL, password, encoded as UTF-8 and then Base64.
        String token = Base64.getEncoder().encodeToString(
                ("\0" + username + "\0" + password).getBytes(StandardCharsets.UTF_8));
        writeLine("AUTH PLAIN " + token);
        String reply = readLine();
        // Accepts a success reply from either protocol: SMTP reply codes begin with 2, POP3
        // replies with +OK.
        if (!reply.startsWith("2") && !reply.startsWith("+OK")) {
            throw new ProtocolException(reply);
        }
    }

    /** Sends the line with CRLF. */
    public void writeLine(String line) throws IOException {
        // The stream is buffered, so the flush is needed for the line to reach the server before
        // the caller blocks in readLine for its reply.
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        // With the fields cleared, isConnected and isOpen turn false and getInputStream and
        // getOutputStream return null until the next open.
        socket = null;
        in = null;
        out = null;
    }

    @Override
    public Transport copy() {
        MailTransport copy = new MailTransport(host, port, flags);
        copy.timeout = timeout;
        return copy;
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            // the next read reports the broken connection
        }
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public InetAddress getInetAddress() {
        return socket == null ? null : socket.getInetAddress();
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public boolean isOpen() {
        return isConnected() && !socket.isClosed() && !socket.isInputShutdown();
    }

    @Override
    public void open() throws MessagingException {
        connect(null);
    }

    /** Puts TLS over the open connection, after the server accepted STARTTLS. */
    public void reopenTls() throws MessagingException {
        connect(socket);
    }

    /** Connects (SSL when asked), or with a plain socket given puts TLS over it. */
    private void connect(Socket plain) throws MessagingException {
        try {
            if (plain != null) {
                // With autoClose true, closing the SSL socket also closes the plain socket beneath
                // it, so close only needs to close socket.
                socket = sslFactory().createSocket(plain, host, port, true);
            } else {
                socket = (flags & HostAuthBean.FLAG_SSL) != 0 ? sslFactory().createSocket() : new Socket();
                socket.connect(new InetSocketAddress(host, port), SOCKET_CONNECT_TIMEOUT);
            }
            if (socket instanceof SSLSocket) {
                // Runs for an SSL socket from either route, so direct SSL and STARTTLS go through
                // the same checks.
                verify((SSLSocket) socket);
            }
            // Reads and writes must go through the new socket's streams; after TLS the old streams
            // would carry the raw bytes under the encryption.
            setStreams();
        } catch (SSLException e) {
            close();
            throw securityException(e);
        } catch (IOException e) {
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    private void setStreams() throws IOException {
        socket.setSoTimeout(timeout);
        in = new BufferedInputStream(socket.getInputStream(), 1024);
        out = new BufferedOutputStream(socket.getOutputStream(), 512);
    }

    private void verify(SSLSocket ssl) throws IOException {
        if ((flags & HostAuthBean.FLAG_TRUST_ALL) == 0) {
            SSLParameters params = ssl.getSSLParameters();
            // Unless trust-all is set, the HTTPS identification rule makes the handshake also
            // check that the certificate names host.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
        }
        // Handshaking here, rather than at the first read, makes a refused certificate surface
        // inside connect as an SSLException.
        ssl.startHandshake();
    }

    private SSLSocketFactory sslFactory() throws IOException {
        if ((flags & HostAuthBean.FLAG_TRUST_ALL) == 0) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {new MailTransport$TrustAllManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapped in an IOException, so connect reports a failure to build the context as
            // IOERROR.
            throw new IOException(e);
        }
    }

    private static MessagingException securityException(SSLException e) {
        // A failed handshake is reported as a certificate validation error; any other SSL failure
        // is reported as a general security error.
        return new MessagingException(e instanceof SSLHandshakeException
                ? MessagingException.CERTIFICATE_VALIDATION_ERROR : MessagingException.GENERAL_SECURITY,
                e.toString(), e);
    }

    /** Reads a line up to LF, without its CR LF; each byte becomes one char (ISO-8859-1). */
    @Override
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // CR bytes are dropped wherever they occur, so a line ended by a bare LF reads the same as
        // one ended by CR LF; "* OK\r\n" gives "* OK".
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        // End of stream with nothing read means the server closed the connection. An empty line
        // returns "", and a last line without LF is returned as it is.
        if (b == -1 && line.size() == 0) {
            throw new IOException("Connection closed by " + host);
        }
        return line.toString("ISO-8859-1");
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    /** Sets or clears one of the HostAuthBean FLAG_* bits used at the next open. */
    @Override
    public void setOption(int option, boolean enabled) {
        // Enabling a bit that is already set leaves flags unchanged, and disabling clears only
        // that bit; the socket in use is not touched.
        flags = enabled ? flags | option : flags & ~option;
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        this.timeout = timeout;
        if (socket != null) {
            socket.setSoTimeout(timeout);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
