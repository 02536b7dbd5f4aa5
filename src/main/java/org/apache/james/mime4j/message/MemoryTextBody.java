package org.apache.james.mime4j.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.Log;
import org.apache.james.mime4j.LogFactory;
import org.apache.james.mime4j.util.TempStorage;

class MemoryTextBody extends AbstractBody implements TextBody {
    private static Log log = LogFactory.a(MemoryTextBody.class);
    private String charset = null;
    private byte[] data = null;

    /**
     * The charset is stored as given, and the bytes are kept undecoded.
     */
    public MemoryTextBody(InputStream is, String charset) throws IOException {
        this.charset = charset;
        TempStorage.b().a();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        IOUtils.a(is, bout);
        bout.close();
        data = bout.toByteArray();
    }

    @Override
    public void writeTo(OutputStream out) {
        // Writes the raw stored bytes without re-encoding, so repeated calls give the same output.
        IOUtils.a(new ByteArrayInputStream(data), out);
    }
}
