package jp.co.dradania.dic.CasioClubEXword.qr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.StructuredAppend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.nio.charset.StandardCharsets;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.Screens;
import jp.co.dradania.dic.CasioClubEXword.common.BitmapUtil;

/**
 * The device's camera: a Samsung phone, so QRActivity reads through the legacy Camera API, whose
 * preview frames are NV21 images of QR codes made with ZXing's encoder.
 */
public final class Scanner {

    private Scanner() {
    }

    public static void setUpDevice() {
        ShadowBuild.setManufacturer("samsung");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The legacy camera preview QRActivity put in its layout. */
    public static Preview preview(QRActivity qr) {
        return (Preview) ((ViewGroup) qr.findViewById(R.id.layoutPreview)).getChildAt(0);
    }

    /** The camera the screen's preview has open, which must be previewing to send a frame. */
    public static Camera camera(QRActivity qr) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Preview.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview(qr));
        assertTrue("the camera is not previewing", shadowOf(camera).isPreviewing());
        return camera;
    }

    /** Holds a QR code of the text in front of the camera. */
    public static void show(QRActivity qr, String text) throws Exception {
        show(qr, Encoder.encode(text, ErrorCorrectionLevel.L).getMatrix());
    }

    /** Holds one part of the structured-append (split) QR code of the parts in front of the camera. */
    public static void showPart(QRActivity qr, int index, String... parts) throws Exception {
        int parity = 0;
        for (byte b : String.join("", parts).getBytes(StandardCharsets.ISO_8859_1)) {
            parity ^= b & 0xFF;
        }
        show(qr, StructuredAppend.symbol(parts[index], index, parts.length, parity));
    }

    private static void show(QRActivity qr, ByteMatrix symbol) throws Exception {
        Camera camera = camera(qr);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(symbol, size.width, size.height));
        Screens.settle();
    }

    /** An NV21 frame of the symbol, centred with a quiet zone, through the app's own converter. */
    private static byte[] frame(ByteMatrix symbol, int width, int height) {
        int modules = symbol.getWidth() + 8;
        int scale = Math.min(width, height) / modules;
        int left = (width - symbol.getWidth() * scale) / 2;
        int top = (height - symbol.getHeight() * scale) / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = Math.floorDiv(x - left, scale);
                int my = Math.floorDiv(y - top, scale);
                boolean dark = mx >= 0 && my >= 0 && mx < symbol.getWidth() && my < symbol.getHeight()
                        && symbol.get(mx, my) == 1;
                pixels[y * width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return BitmapUtil.getNV21(width, height, bitmap);
    }
}
