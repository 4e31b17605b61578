/*
 * Converts an Android Bitmap into an NV21 byte array. getNV21 reads the bitmap's pixels into an
 * ARGB int array and sizes the output to hold a full-resolution Y plane plus one V,U byte pair for
 * each 2×2 block. It then has encodeYUV420SP fill that array. The encoder writes Y bytes from the
 * front and interleaved V-then-U bytes starting where the Y plane ends, and logs its final indices
 * whether it succeeds or fails.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.graphics.Bitmap;

/**
Bitmapの画像変換用クラス 
 */

public class BitmapUtil {
	public BitmapUtil(){
		
	}
	/**
	  ＜RGBからNV21変換メソッド＞
	  引数の画像をNV21に変換します。
	  @param inputWidth 画像の幅
	  @param inputHeight 画像の高さ
	  @param scaled 変換元の画像
	  @return yuv NV21フォーマット
	  	 */
	
	public static byte[] getNV21(int inputWidth, int inputHeight, Bitmap scaled) {
		// The bitmap must be at least inputWidth × inputHeight, or getPixels throws. For a 5×3
		// image the buffer holds 15 Y bytes plus 3 × 2 × 2 = 12 chroma bytes, 27 in all.
		int [] argb = new int[inputWidth * inputHeight];
		scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
		byte [] yuv = new byte[inputWidth*inputHeight + (inputWidth +1)/2*((inputHeight+1)/2)*2];//Y領域 + 2x2画素ごとのV,U
		DebugLog.d("■yuv byte length : " + yuv.length);
		encodeYUV420SP(yuv, argb, inputWidth , inputHeight);
		return yuv;
	}
	
	/**
	  ＜RGBからNV21変換メソッド＞
	  RGBの配列を NV21のフォーマットに変換します。
	  @param yuv420sp NV21フォーマットの出力先
	  @param argb ARGB画素
	  @param width 画像の幅
	  @param height 画像の高さ	  	 */
	
	private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
	    int frameSize = width * height;
	    		
		int yIndex = 0;
		int uvIndex = frameSize;
		int index = 0;// argbのindex
		int i = 0;
    	int j = 0;
    	
		int R, G, B, Y, U, V;
		

		try{
			// Chroma is sampled only where j and index are both even. When j is even, j × width is
			// even, so index has the same parity as i, and each even row yields ceil(width/2)
			// pairs, which matches the buffer size.
			for (j = 0; j < height; j++) {
			    for (i = 0; i < width; i++) {
			    	
			    	R = (argb[index] & 0xff0000) >> 16;
			    	G = (argb[index] & 0xff00) >> 8;
			    	B = (argb[index] & 0xff) >> 0;
			    	
			    	//RGBからYUVへの整数近似変換
			    	Y = ( (  66*R + 129*G + 25*B + 128) >> 8) + 16;
			    	U = ( ( -38*R -  74*G + 112*B + 128) >> 8) + 128; 
			    	V = ( ( 112*R -  94*G -  18*B + 128) >> 8) + 128; 
			    	
			    	yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
			    	
			    	//2x2画素ごとにV,Uの順で格納する
			    	if (j % 2 == 0 && index % 2 == 0) {
			    		yuv420sp[uvIndex++] = (byte) ((V<0) ? 0 : ((V > 255) ? 255 : V));
			    		yuv420sp[uvIndex++] = (byte) ((U<0) ? 0 : ((U > 255) ? 255 : U));
			    	}

			    	index ++;
			    }
			}
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			DebugLog.d("コンバート outofbound error");
			DebugLog.d("yIndex : " + yIndex);
			DebugLog.d("uvIndex(=framesize) : " + uvIndex);
			DebugLog.d("j : " + j);
			DebugLog.d("i : " + i);
			DebugLog.d("index : " + index);
			throw e;
		}
		
		DebugLog.d("■NV21 コンバート OK");
		DebugLog.d("yIndex : " + yIndex);
		DebugLog.d("uvIndex(=framesize) : " + uvIndex);
		DebugLog.d("j : " + j);
		DebugLog.d("i : " + i);
		DebugLog.d("index : " + index);
		
	}

}
