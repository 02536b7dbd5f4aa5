package com.android.emailcommon.mail;

import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.util.CharsetUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One MIME entity: its header fields and either its decoded content (a leaf) or its parts (a
 * multipart). A Message is the outermost Part.
 */
public class Part {
    private static final Pattern FILE_NAME =
            Pattern.compile("(?:^|;)\\s*(?:file)?name\\*?\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)", Pattern.CASE_INSENSITIVE);

    /** Header fields in order, each {name, value}; values are unfolded and not decoded. */
    final ArrayList<String[]> headers = new ArrayList<String[]>();
    public String mimeType = "text/plain";
    public String charset;
    public String boundary;
    /** The part's IMAP body section ("1", "2.1"), set when a message is parsed. */
    public String section;
    /** The decoded content of a leaf part. */
    public byte[] content;
    /** The parts of a multipart, empty for a leaf. */
    public final ArrayList<Part> parts = new ArrayList<Part>();

    /** The first value of the named header field (any case), or null. */
    public String getHeader(String name) {
        for (String[] field : headers) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    /** Replaces every field of that name by one with the given value; a null value only removes. */
    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        if (value != null) {
            headers.add(new String[] {name, value});
        }
    }

    public boolean isMultipart() {
        return mimeType.startsWith("multipart/");
    }

    /** The file name from Content-Disposition, else from Content-Type's name, decoded; or null. */
    public String getFileName() {
        String name = fileNameIn(getHeader("Content-Disposition"));
        return name != null ? name : fileNameIn(getHeader("Content-Type"));
    }

    private static String fileNameIn(String field) {
        if (field == null) {
            return null;
        }
        Matcher m = FILE_NAME.matcher(field);
        if (!m.find()) {
            return null;
        }
        String value = m.group(2) != null ? m.group(2) : m.group(1);
        if (m.group(0).contains("*")) {
            // RFC 2231: charset'language'percent-encoded
            int quote = value.lastIndexOf('\'');
            try {
                String enc = value.substring(0, Math.max(value.indexOf('\''), 0));
                value = java.net.URLDecoder.decode(value.substring(quote + 1).replace("+", "%2B"),
                        enc.isEmpty() ? "UTF-8" : enc);
            } catch (Exception e) {
                value = value.substring(quote + 1);
            }
        }
        return DecoderUtil.decodeEncodedWords(value);
    }

    /** The Content-ID without its angle brackets, or null. */
    public String getContentId() {
        String id = getHeader("Content-ID");
        return id == null ? null : id.trim().replaceAll("^<|>$", "");
    }

    /** True for a leaf that is not shown as the message text. */
    public boolean isAttachment() {
        String disposition = getHeader("Content-Disposition");
        if (disposition != null && disposition.trim().toLowerCase(Locale.US).startsWith("attachment")) {
            return true;
        }
        return !mimeType.equals("text/plain") && !mimeType.equals("text/html")
                || getFileName() != null;
    }

    /** The content as text in the part's charset (UTF-8 when none or unknown). */
    public String getText() {
        if (content == null) {
            return null;
        }
        String javaCharset = charset == null ? null : CharsetUtil.toJavaCharset(charset);
        try {
            return new String(content, javaCharset != null ? javaCharset : "UTF-8");
        } catch (IOException e) {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** Adds the text leaves to viewables and the attachment leaves to attachments, in order. */
    public void collectParts(List<Part> viewables, List<Part> attachments) {
        if (!parts.isEmpty()) {
            for (Part part : parts) {
                part.collectParts(viewables, attachments);
            }
        } else if (isAttachment()) {
            attachments.add(this);
        } else if (content != null) {
            viewables.add(this);
        }
    }

    /** Numbers the parts below this one as IMAP body sections, after the given prefix. */
    void numberSections(String prefix) {
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            part.section = prefix + (i + 1);
            part.numberSections(part.section + ".");
        }
    }

    /** The value as one RFC 2047 encoded word when it is not plain ASCII. */
    public static String encodeWord(String value) {
        if (value == null || StandardCharsets.US_ASCII.newEncoder().canEncode(value)) {
            return value;
        }
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    /** Writes the part in MIME form, encoding leaves that are not plain 7-bit text in base64. */
    public void writeTo(OutputStream out) throws IOException {
        boolean base64 = false;
        if (isMultipart()) {
            if (boundary == null) {
                boundary = "--_" + UUID.randomUUID();
            }
            setHeader("Content-Type", mimeType + "; boundary=\"" + boundary + "\"");
        } else {
            base64 = !is7Bit(content);
            setHeader("Content-Transfer-Encoding", base64 ? "base64" : "7bit");
        }
        StringBuilder sb = new StringBuilder();
        for (String[] field : headers) {
            sb.append(field[0]).append(": ").append(encodeWord(field[1])).append("\r\n");
        }
        sb.append("\r\n");
        if (base64) {
            sb.append(Base64.getMimeEncoder().encodeToString(content)).append("\r\n");
        } else if (content != null) {
            sb.append(new String(content, StandardCharsets.US_ASCII).replaceAll("\r?\n", "\r\n"));
        }
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
        for (Part part : parts) {
            out.write(("\r\n--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            part.writeTo(out);
        }
        if (!parts.isEmpty()) {
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static boolean is7Bit(byte[] data) {
        if (data == null) {
            return true;
        }
        int lineLength = 0;
        for (byte b : data) {
            if (b <= 0 || ++lineLength > 990) {
                return false;
            }
            if (b == '\n') {
                lineLength = 0;
            }
        }
        return true;
    }
}
