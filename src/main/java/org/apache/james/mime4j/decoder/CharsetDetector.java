package org.apache.james.mime4j.decoder;

import android.text.TextUtils;

import com.eldaren.chardet.nsDetector;

import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.util.CharsetUtil;

public class CharsetDetector {

	/**
	 * Reads up to 8000 bytes from the stream and guesses their charset,
	 * falling back to EUC_CN when nothing is detected.
	 */
	public static String detectCharset(InputStream is) {
		byte[] bytes = new byte[8 * 1000];
		int offset = 0;
		int remainSize = 8 * 1000;
		try {
			// One read may return fewer bytes than asked, so keep reading until 8000 bytes are
			// held or the stream reports its end.
			while (remainSize > 0) {
				int readSize = is.read(bytes, offset, remainSize);
				if (readSize <= 0) {
					break;
				} else {
					offset += readSize;
					remainSize -= readSize;
				}
			}
		} catch (IOException e) {
			// On a read error the bytes gathered so far are still examined.
			e.printStackTrace();
		}
		nsDetector detector = new nsDetector(3);
		detector.a(bytes, 8 * 1000, false);
		detector.c();
		String charset = detector.a();
		// isEmpty covers both null and the empty string.
		if (TextUtils.isEmpty(charset)) {
			charset = "EUC_CN";
		}
		return CharsetUtil.d(charset);
	}
}
