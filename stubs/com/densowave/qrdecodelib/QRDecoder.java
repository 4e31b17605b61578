/*
 * Replacement for DENSO WAVE's native QR decoder library: the same calls, with the decoding
 * handed to ZXing on the frame's luminance (Y) plane. The frame size arrives as (rows, row length).
 */
package com.densowave.qrdecodelib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

public class QRDecoder {

    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");
    private static final byte[] VERSION = "3.5.4".getBytes(SHIFT_JIS);
    /** Code mark of one part of a structured-append (split) QR code, and of any other QR code. */
    private static final byte MARK_STRUCTURED_APPEND = 'S';
    private static final byte MARK_QR = 'Q';

    private byte[] mData = new byte[0];
    private byte mCodeMark = MARK_QR;

    /**
     * @return 0 when a code was decoded, 1 when none was found, 2 when one was found but could not
     * be read
     */
    public int DCD_YUVDecodeSymbol(byte[] yuv, int rows, int rowLength, long maxSymbols) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(yuv, rowLength, rows, 0, 0, rowLength, rows, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return 1;
        } catch (ReaderException e) {
            return 2;
        }
        String data = result.getText();
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        if (metadata != null && metadata.containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
            // The sequence byte holds the part number and the count - 1, one hex digit each; the
            // parity byte identifies the whole message.
            int sequence = (Integer) metadata.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
            int parity = (Integer) metadata.get(ResultMetadataType.STRUCTURED_APPEND_PARITY);
            data = String.format("%02X%02X", sequence & 0xFF, parity & 0xFF) + data;
            mCodeMark = MARK_STRUCTURED_APPEND;
        } else {
            mCodeMark = MARK_QR;
        }
        mData = data.getBytes(SHIFT_JIS);
        return 0;
    }

    public void DCD_GetCodeMark(byte[] mark) {
        mark[0] = mCodeMark;
    }

    public int DCD_GetDecodedLen() {
        return mData.length;
    }

    public void DCD_GetDecodedData(byte[] data) {
        System.arraycopy(mData, 0, data, 0, Math.min(data.length, mData.length));
    }

    public void DCD_GetVersion(byte[] version) {
        System.arraycopy(VERSION, 0, version, 0, Math.min(version.length, VERSION.length));
    }
}
