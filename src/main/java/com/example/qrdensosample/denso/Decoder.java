/*
 * Turns one YUV camera preview frame into a DecodeResult using the QRDecoder library. decodeYuv
 * passes the frame to nativeYuvDecode, which decodes it. On success, nativeYuvDecode reads the
 * code mark and the decoded bytes from the same decoder instance and converts them from Shift_JIS.
 * The instance is dropped at the end of every call and rebuilt on the next, so no call reuses a
 * decoder from an earlier one.
 */
package com.example.qrdensosample.denso;

import com.densowave.qrdecodelib.QRDecoder;

import java.io.UnsupportedEncodingException;

public final class Decoder {

	private QRDecoder mQRDecoder = new QRDecoder();

	public DecodeResult decodeYuv(byte[] yuvData, int previewWidth, int previewHeight) {
		return nativeYuvDecode(yuvData, previewWidth, previewHeight);
	}

	private DecodeResult nativeYuvDecode(byte[] yuvData, int previewWidth, int previewHeight) {
		
		// Rebuilt here because every call ends by setting the field to null.
		if(mQRDecoder == null) {
			mQRDecoder = new QRDecoder();
		}

		DecodeResult result = new DecodeResult();
		// Local decode
		int ret = mQRDecoder.DCD_YUVDecodeSymbol(yuvData, previewWidth, previewHeight, 99L); // 第４引数 SYMBOL数
		if (ret == 0) {


			byte[] codemark = new byte[1];
			mQRDecoder.DCD_GetCodeMark(codemark);
			String strCodemark;
			try {
				strCodemark = new String(codemark,"Shift_JIS");
				result.setCodeMark(strCodemark);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The buffer is sized from the reported length, so the string holds exactly the
			// decoded bytes; a length of 0 gives an empty string.
			int decLen = mQRDecoder.DCD_GetDecodedLen();
			byte[] decodeData = new byte[decLen];
			mQRDecoder.DCD_GetDecodedData(decodeData);// デコードデータ
			result.setLocalDecode(true);
			byte[] versionData = new byte[5];
			mQRDecoder.DCD_GetVersion(versionData);

			String encoding="Shift_JIS";
			try {
				String strDecodeData = new String(decodeData,encoding);

				result.setFoundQRCodeString(strDecodeData);
				result.setStatus(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// A missing charset is reported as status 1, the same value the library's own
				// result 1 produces.
				result.setStatus(1);
			}

		} else if (ret == 1) {
			// Every nonzero library code, whether 1, 2, 3 or any other, is copied unchanged, so
			// isSuccess is false for all of them.
			result.setStatus(1);
		}
		else if (ret == 2) {
			result.setStatus(2);
		}
		else if (ret == 3) {
			result.setStatus(3);
		}
		else {
			result.setStatus(ret);
		}

		mQRDecoder = null;
		return result;
	}
}
