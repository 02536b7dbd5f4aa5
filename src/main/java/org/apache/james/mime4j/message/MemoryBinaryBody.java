/*
 * Reads a binary body's whole input stream into a byte array in memory when it is constructed,
 * then serves that copy through new byte streams for both reading and writing.
 */
package org.apache.james.mime4j.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.james.mime4j.util.TempStorage;

class MemoryBinaryBody extends AbstractBody implements
		BinaryBody {
    private static Log log = LogFactory.getLog(MemoryBinaryBody.class);
    private Entity parent = null;
    private byte[] data = null;

	public MemoryBinaryBody(InputStream is) throws IOException {
        TempStorage.getInstance().getRootTempPath();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        IOUtils.copy(is, bout);
        bout.close();
        data = bout.toByteArray();
	}

	@Override
	public void setParent(Entity parent) {
		this.parent = parent;
	}

	/**
	 * Each call wraps the same array in a new stream positioned at its start, so repeated reads
	 * and writeTo calls all see the full body.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		IOUtils.copy(getInputStream(), out);
	}
}
