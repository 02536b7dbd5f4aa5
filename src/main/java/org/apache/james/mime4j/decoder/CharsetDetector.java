package org.apache.james.mime4j.decoder;

import android.text.TextUtils;


import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.util.CharsetUtil;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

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
		nsDetector detector = new nsDetector(nsPSMDetector.SIMPLIFIED_CHINESE);
		final String[] detected = new String[1];
		detector.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				detected[0] = charset;
			}
		});
		detector.DoIt(bytes, offset, false);
		detector.DataEnd();
		String charset = detected[0];
		// Without a sure match, the first candidate is taken. The UTF-16 verifiers accept almost
		// any bytes, so they are passed over.
		for (String probable : detector.getProbableCharsets()) {
			if (charset == null && !probable.startsWith("UTF-16") && !"nomatch".equals(probable)) {
				charset = probable;
			}
		}
		// isEmpty covers both null and the empty string.
		if (TextUtils.isEmpty(charset)) {
			charset = "EUC_CN";
		}
		return CharsetUtil.toJavaCharset(charset);
	}
}
