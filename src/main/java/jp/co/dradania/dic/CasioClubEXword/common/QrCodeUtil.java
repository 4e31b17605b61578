/*
 * Sorts a scanned QR string into a category. isQRCodeCasio checks a fixed prefix, and
 * isQRCodeCasioIntro compares the string's length against that prefix's length. getDicType reads a
 * three-character code at a fixed offset and maps it to DIC_TYPE. The JP product only recognizes
 * the main code, while the CN product also tries four more codes through getCNDicType.
 * getQRCodeGroupNo removes the group prefix and returns the rest only if it matches a four-part
 * pattern.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

/*
 * 中国個QRcodeをチェックするUtil
 */
public class QrCodeUtil {
	/**
	 * isQRCodeCasio checks for this prefix, and isQRCodeCasioIntro uses its length.
	 */
	public final static String QR_CODE_CASIO_DIC 		= "http://qrdic.example/dic/index.php?q=I-";
	public final static String QR_CODE_INTRO_DIC		= "https://qrdicn.example/dic/index.php?q=I-";

 	/**
 	 * isQRCodeCasioMain and getCNDicType both cut the string at this offset and read the code from
 	 * there, so changing it moves the code position for both.
 	 */
 	private final static int	QR_CODE_CASIO_DIC_HEAD_FIX_LEN	   	=  102     ;// QR固定URL長.HTTP paragraphのものも含む.
 	/**
 	 * An intro string must be exactly this many characters longer than QR_CODE_CASIO_DIC.
 	 */
 	private final static int 	QR_CODE_CASIO_DIC_INTRO_PART_LEN	=    6     ;// QRSerial部分長.
 	private final static String QR_CODE_CASIO_DIC_BOOK_CODE			= "+B-"		; // 辞書
 	private final static String QR_CODE_CASIO_DIC_PRONUN_CODE  		= "+P-"		; // 辞書
 	private final static String QR_CODE_CASIO_DIC_COLLINS_CODE 		= "+C-"		; // 辞書
 	private final static String QR_CODE_CASIO_DIC_MAIN_CODE    		= "+H-"		; // 辞書
 	private final static String QR_CODE_CASIO_DIC_VOCA_CODE    		= "+V-"		; // 辞書
 	public  final static String QR_CODE_GROUP     					= "http://qrdic.example/dic_group/";	// group
 	
	public enum QR_CODE_TYPE {
		QR_CODE_NONE,
		QR_CODE_INTRO,
		QR_CODE_DIC_MAIN,
		QR_CODE_DIC_VOCABULARY,
		QR_CODE_DIC_PRONUNCIATION,
		QR_CODE_DIC_BOOKS,
		QR_CODE_DIC_COLLINS,
		QR_CODE_GROUP
	}
	
	public enum DIC_TYPE{
		DIC_NONE	,	
		DIC_MAIN	,	
		DIC_VOCABULARY	,
		DIC_PRONUNCIATION,
		DIC_BOOKS	,
		DIC_COLLINS	
	}	
	/**
	 * QRcodeに対応するかのチェック
	 */
	public static boolean isQRCodeCasio(String url) {
		// A null url throws NullPointerException at startsWith.
		boolean isQRCodeCasio = false;
		// URLの開始文字列と長さをチェックする.
		if (url.startsWith(QR_CODE_CASIO_DIC) && url.length() >= QR_CODE_CASIO_DIC.length()) {
			isQRCodeCasio = true;DebugLog.d();
		}
		else {
			DebugLog.d();
			isQRCodeCasio = false;
		}
		return isQRCodeCasio;
	}

	public static boolean isQRCodeCasioMain(String str) {
		// 辞書コード(3文字)まで含む長さをチェックする.
		if (str.length() < QR_CODE_CASIO_DIC_HEAD_FIX_LEN + 3) {
			return false;
		}
		String urlPart = str.substring(QR_CODE_CASIO_DIC_HEAD_FIX_LEN);
		if (urlPart.substring(0, 3).equals(QR_CODE_CASIO_DIC_MAIN_CODE )) {
			return true;
		}
		return false;
	}

	public static boolean isQRCodeCasioIntro(String str) {
		// Only the length is compared, not the content, so any string exactly six characters
		// longer than the prefix returns true.
		if (str.length() != QR_CODE_CASIO_DIC.length() + QR_CODE_CASIO_DIC_INTRO_PART_LEN) {
			return false;
		}
		return true;
	}

	public static DIC_TYPE getDicType(String str){
		// Both products check the main code first. In JP any other string ends as DIC_NONE, and in
		// CN it goes on to the other codes.
		if(isQRCodeCasioMain(str)){
			return DIC_TYPE.DIC_MAIN;
		}
		else if (Const.isProductJP()){
			return DIC_TYPE.DIC_NONE;
		}
		return getCNDicType(str);

	}
	private static DIC_TYPE getCNDicType(String str){
		DIC_TYPE isCnDic;
		// 辞書部分の長さをチェックする.
		if (str.length() < QR_CODE_CASIO_DIC_HEAD_FIX_LEN + 3) {
			isCnDic = DIC_TYPE.DIC_NONE;
		}
		// 辞書部分のQRcode判断(単語本/発音集/書籍/Collins).
		else {
			// The guard above leaves urlPart with at least three characters, so the helpers'
			// substring(0, 3) cannot throw.
			String urlPart = str.substring(QR_CODE_CASIO_DIC_HEAD_FIX_LEN);
			if (isQRCodeCasioVocabulary(urlPart)){
				isCnDic = DIC_TYPE.DIC_VOCABULARY;
			}
			else if (isQRCodeCasioPronunciation(urlPart)){
				isCnDic = DIC_TYPE.DIC_PRONUNCIATION;
			}
			else if (isQRCodeCasioBooks(urlPart)){
				isCnDic = DIC_TYPE.DIC_BOOKS;
			}
			else if (isQRCodeCasioCollins(urlPart)){
				isCnDic = DIC_TYPE.DIC_COLLINS;
			}
			else{
				isCnDic = DIC_TYPE.DIC_NONE;
			}
		}

		return isCnDic;
	}

	/**
	 * The helpers expect at least three characters; a shorter str throws
	 * StringIndexOutOfBoundsException.
	 */
	private static boolean isQRCodeCasioVocabulary(String str) {
		if (str.substring(0, 3).equals(QR_CODE_CASIO_DIC_VOCA_CODE)) {
			return true;
		}
		return false;
	}

	private static boolean isQRCodeCasioPronunciation(String str) {
		if (str.substring(0, 3).equals(QR_CODE_CASIO_DIC_PRONUN_CODE)) {
			return true;
		}
		return false;
	}

	private static boolean isQRCodeCasioBooks(String str) {
		if (str.substring(0, 3).equals(QR_CODE_CASIO_DIC_BOOK_CODE)) {
			return true;
		}
		return false;
	}

	private static boolean isQRCodeCasioCollins(String str) {
		if (str.substring(0, 3).equals(QR_CODE_CASIO_DIC_COLLINS_CODE)) {
			return true;
		}
			return false;
	}

    /**
 	 * QRコードからGROUPNOを取得する
 	 */
 	public static String getQRCodeGroupNo(String url) {
 		String ret = null;
 		// A URL without the group prefix returns null.
 		if (!url.startsWith(QR_CODE_GROUP)) {
 			ret = null;
 		}
 		else {
	 		int len = QR_CODE_GROUP.length();
	 		ret = url.substring(len);
			// The whole remainder must be four groups of four uppercase letters or digits joined
			// by hyphens. For example, "AB12-CD34-EF56-GH78" is returned as is, while lowercase
			// letters or extra characters give null.
			if (!ret.matches("[A-Z0-9]{4,4}-[A-Z0-9]{4,4}-[A-Z0-9]{4,4}-[A-Z0-9]{4,4}")) {
				ret = null;
			}
 		}
 		return ret;
 	}

}
