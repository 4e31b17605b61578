package com.google.zxing.qrcode.encoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitArray;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import java.nio.charset.StandardCharsets;

/**
 * Test helper in ZXing's encoder package: one symbol of a structured-append (split) QR code, which
 * ZXing's public encoder does not write. The symbol starts with the structured-append header
 * (part number, count - 1, parity of the whole message) followed by its part in byte mode.
 */
public final class StructuredAppend {

    private StructuredAppend() {
    }

    public static ByteMatrix symbol(String part, int index, int count, int parity) throws WriterException {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        for (int number = 1; number <= 40; number++) {
            Version version = Version.getVersionForNumber(number);
            BitArray bits = new BitArray();
            bits.appendBits(Mode.STRUCTURED_APPEND.getBits(), 4);
            bits.appendBits(index, 4);
            bits.appendBits(count - 1, 4);
            bits.appendBits(parity, 8);
            Encoder.appendModeInfo(Mode.BYTE, bits);
            Encoder.appendLengthInfo(part.length(), version, Mode.BYTE, bits);
            Encoder.appendBytes(part, Mode.BYTE, bits, StandardCharsets.ISO_8859_1);
            if (!Encoder.willFit(bits.getSize(), version, level)) {
                continue;
            }
            Version.ECBlocks blocks = version.getECBlocksForLevel(level);
            int dataBytes = version.getTotalCodewords() - blocks.getTotalECCodewords();
            Encoder.terminateBits(dataBytes, bits);
            BitArray all = Encoder.interleaveWithECBytes(bits, version.getTotalCodewords(), dataBytes, blocks.getNumBlocks());
            ByteMatrix matrix = new ByteMatrix(version.getDimensionForVersion(), version.getDimensionForVersion());
            MatrixUtil.buildMatrix(all, level, version, 0, matrix);
            return matrix;
        }
        throw new WriterException("too long: " + part);
    }
}
