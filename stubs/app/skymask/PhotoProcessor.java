// Plain stand-in for the sky-mask processor (a trained model that marks the sky in a photo, which
// can't be had here). It still works from the photo's pixels: a pixel counts as sky when it is
// bright and bluish, or very bright and grey; the output is that mask as a PNG, white for sky.
package app.skymask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class PhotoProcessor {
    /** JPEG (or any decodable image) bytes in, PNG mask bytes out; bytes that don't decode throw. */
    public byte[] process(byte[] imageBytes) {
        Bitmap photo = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (photo == null) {
            throw new IllegalArgumentException("Not an image");
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        photo.recycle();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int brightness = (r + g + b) / 3;
            int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
            boolean sky = (b >= r && b >= g && brightness >= 100) || (brightness >= 200 && spread < 30);
            pixels[i] = sky ? 0xFFFFFFFF : 0xFF000000;
        }
        Bitmap mask = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        mask.recycle();
        return out.toByteArray();
    }
}
