/*
 * Static checks of how QrCodeUtil classifies scanned text. They cover whether a code has the
 * dictionary prefix or the introduction prefix, which dictionary type its code letters select, and
 * how a class number is taken from a class QR. Dictionary codes are built from Screens.dicUrl, and
 * the type check also covers input cut too short to hold the code.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradania.dic.CasioClubEXword.Screens;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil.DIC_TYPE;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilTest {

    /**
     * Ten digits are appended after the URL that Screens builds for the model and code, so the
     * text continues past the code field.
     */
    private static String dicCode(String code) {
        return Screens.dicUrl("CY531", code) + "0123456789";
    }

    @Test
    public void makerPrefixAndIntroductionLength() {
        assertTrue(QrCodeUtil.isQRCodeCasio(dicCode("+H-")));
        assertFalse(QrCodeUtil.isQRCodeCasio("http://www.example.com/"));
        // The introduction prefix is not accepted as a dictionary code.
        assertFalse(QrCodeUtil.isQRCodeCasio(QrCodeUtil.QR_CODE_INTRO_DIC + "ABCDEF"));
        // The introduction check is length-sensitive: six characters after the prefix pass, and
        // seven fail.
        assertTrue(QrCodeUtil.isQRCodeCasioIntro(QrCodeUtil.QR_CODE_CASIO_DIC + "ABCDEF"));
        assertFalse(QrCodeUtil.isQRCodeCasioIntro(QrCodeUtil.QR_CODE_CASIO_DIC + "ABCDEFG"));
    }

    @Test
    public void dictionaryTypeByCodeAtOffset102() {
        // The letter between "+" and "-" selects the type: H main, V vocabulary, P pronunciation
        // and B books, while C selects DIC_COLLINS. A letter with no mapping, such as X, gives
        // DIC_NONE.
        assertEquals(DIC_TYPE.DIC_MAIN, QrCodeUtil.getDicType(dicCode("+H-")));
        assertEquals(DIC_TYPE.DIC_VOCABULARY, QrCodeUtil.getDicType(dicCode("+V-")));
        assertEquals(DIC_TYPE.DIC_PRONUNCIATION, QrCodeUtil.getDicType(dicCode("+P-")));
        assertEquals(DIC_TYPE.DIC_BOOKS, QrCodeUtil.getDicType(dicCode("+B-")));
        assertEquals(DIC_TYPE.DIC_COLLINS, QrCodeUtil.getDicType(dicCode("+C-")));
        assertEquals(DIC_TYPE.DIC_NONE, QrCodeUtil.getDicType(dicCode("+X-")));
        // too short to hold a code
        assertEquals(DIC_TYPE.DIC_NONE, QrCodeUtil.getDicType(dicCode("+H-").substring(0, 104)));
    }

    @Test
    public void classNumberFromClassQr() {
        // Only four groups of four upper-case letters or digits, joined by hyphens, right after
        // the class prefix, give a number. Lower case, a trailing query or a different address all
        // give null.
        assertEquals("AB12-CD34-EF56-GH78", QrCodeUtil.getQRCodeGroupNo(QrCodeUtil.QR_CODE_GROUP + "AB12-CD34-EF56-GH78"));
        assertNull(QrCodeUtil.getQRCodeGroupNo(QrCodeUtil.QR_CODE_GROUP + "ab12-CD34-EF56-GH78"));
        assertNull(QrCodeUtil.getQRCodeGroupNo(QrCodeUtil.QR_CODE_GROUP + "AB12-CD34-EF56-GH78?x=1"));
        assertNull(QrCodeUtil.getQRCodeGroupNo("http://other.example/dic_group/AB12-CD34-EF56-GH78"));
    }
}
