/*
 * Describes a mail connection: opening, closing and connection checks, host and timeout settings,
 * authentication, line reads, raw stream access and flushing. copy returns another Transport.
 */
package com.android.email.mail;

import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public interface Transport extends Cloneable {
    void authenticate(String username, String password) throws IOException;

    void close() throws MessagingException;

    Transport copy();

    void flush();

    String getHost();

    InetAddress getInetAddress();

    InputStream getInputStream();

    OutputStream getOutputStream();

    boolean isConnected();

    boolean isOpen();

    void open() throws MessagingException;

    String readLine() throws IOException;

    void setHost(String host);

    void setOption(int option, boolean enabled);

    void setSoTimeout(int timeout) throws SocketException;

    void setTimeout(int timeout);
}
