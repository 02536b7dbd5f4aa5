/*
 * Holds a text body by copying its input stream fully into a byte array at construction and
 * keeping the given charset name beside it. writeTo emits the raw bytes, while getReader decodes
 * them as characters.
 */
package org.apache.james.mime4j.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.james.mime4j.util.CharsetUtil;
import org.apache.james.mime4j.util.TempStorage;

class MemoryTextBody extends AbstractBody implements TextBody {
    private static Log log = LogFactory.getLog(MemoryTextBody.class);
    private String charset = null;
    private byte[] data = null;

    public MemoryTextBody(InputStream is, String charset) throws IOException {
        this.charset = charset;
        TempStorage.getInstance().getRootTempPath();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        IOUtils.copy(is, bout);
        bout.close();
        data = bout.toByteArray();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writes the stored bytes exactly as they were read, with no charset conversion.
        IOUtils.copy(new ByteArrayInputStream(data), out);
    }

    /**
     * Decodes the stored bytes with the body's charset, or ISO-8859-1 when it has none that Java
     * knows.
     */
    public Reader getReader() throws IOException {
        // A null charset skips the lookup, and a null result from toJavaCharset also falls back to
        // ISO-8859-1, which decodes every byte into one character.
        String javaCharset = charset == null ? null : CharsetUtil.toJavaCharset(charset);
        return new InputStreamReader(new ByteArrayInputStream(data),
                javaCharset == null ? "ISO-8859-1" : javaCharset);
    }
}
