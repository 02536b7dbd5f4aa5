package com.android.email.activity.setup;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.widget.EditText;

import com.android.email.R;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

import org.xmlpull.v1.XmlPullParser;

/** Helpers of the setup screens: the password check and the known providers' server settings. */
public class AccountSettingsUtils {

    /** Marks a password that starts or ends with a space, which servers would not match. */
    public static void checkPasswordField(Context context, EditText passwordView) {
        String password = passwordView.getText().toString();
        passwordView.setError(password.trim().length() != password.length()
                ? context.getString(R.string.account_password_spaces_error) : null);
    }

    /**
     * Names the account after its address, and fills the account's servers from res/xml/providers when the protocol is still "placeholder"
     * and the address's domain (the host set so far) is listed there; an unknown domain keeps the
     * placeholder, and the user then enters the servers by hand.
     */
    public static void applyAccountSettings(Context context, AccountBean account, String protocol) {
        account.mDisplayName = account.mEmailAddress;
        if (!"placeholder".equals(protocol)) {
            return;
        }
        String domain = account.mHostAuthRecv.mAddress;
        XmlResourceParser xml = context.getResources().getXml(R.xml.providers);
        try {
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG && "provider".equals(xml.getName())
                        && domain.equalsIgnoreCase(xml.getAttributeValue(null, "domain"))) {
                    setServer(account.mHostAuthRecv, xml.getAttributeValue(null, "incoming"));
                    setServer(account.mHostAuthSend, xml.getAttributeValue(null, "outgoing"));
                    return;
                }
            }
        } catch (Exception e) {
            // an unreadable list leaves the placeholder, as an unknown domain does
        } finally {
            xml.close();
        }
    }

    /** Reads "protocol[+ssl|+tls][+trustallcerts]://host[:port]" into the server settings. */
    private static void setServer(HostAuthBean hostAuth, String uriString) {
        Uri uri = Uri.parse(uriString);
        String[] scheme = uri.getScheme().split("\\+");
        int flags = 0;
        for (int i = 1; i < scheme.length; i++) {
            flags |= "ssl".equals(scheme[i]) ? HostAuthBean.FLAG_SSL
                    : "tls".equals(scheme[i]) ? HostAuthBean.FLAG_TLS : HostAuthBean.FLAG_TRUST_ALL;
        }
        int port = uri.getPort() != -1 ? uri.getPort() : defaultPort(scheme[0], flags);
        hostAuth.setConnection(scheme[0], uri.getHost(), port, flags);
    }

    /** The usual port of a protocol, with or without SSL. */
    static int defaultPort(String protocol, int flags) {
        boolean ssl = (flags & HostAuthBean.FLAG_SSL) != 0;
        if (HostAuthBean.PROTOCOL_IMAP.equals(protocol)) {
            return ssl ? 993 : 143;
        } else if (HostAuthBean.PROTOCOL_POP3.equals(protocol)) {
            return ssl ? 995 : 110;
        } else if (HostAuthBean.PROTOCOL_SMTP.equals(protocol)) {
            return ssl ? 465 : 587;
        }
        return ssl ? 443 : 80;
    }
}
