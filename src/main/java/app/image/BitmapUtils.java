/*
 * Decodes, downsamples, downloads, resizes and frees Android bitmaps, turning most failures into a
 * null result instead of an exception. decodeSampled is the main path: it reads only the image
 * bounds, picks a decoder sample size, decodes, and passes any bitmap still larger than the target
 * to resizeBitmap, which can recycle the intermediate. loadDrawable wraps that result in a
 * drawable, and downloadBitmap feeds an HTTP body through readStream before decoding it. Callers
 * should expect null from the decoding, loading and downloading methods.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brasaNex.platform.tools.AppLogs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /**
     * Any exception from the decoder is logged and gives null, so null stands for both a failed
     * decode and a bounds-only pass, which returns no bitmap.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(path, opts);
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return result;
    }

    public static boolean isNullOrRecycled(Bitmap b) {
        return b == null || b.isRecycled();
    }

    /**
     * The bitmap is limited to width by height through decodeSampled; null comes back when the
     * file cannot be decoded.
     */
    public static BitmapDrawable loadDrawable(String path, int width, int height) {
        BitmapDrawable drawable = null;
        try {
            Bitmap bitmap = decodeSampled(new ImageSize(width, height), path);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return drawable;
    }

    /**
     * Reads one byte per call until end of stream and leaves the input stream open for the caller;
     * any exception, including a null stream, prints the trace and gives null.
     */
    public static byte[] readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int i;
            while ((i = in.read()) != -1) {
                out.write(i);
            }

            byte[] d = out.toByteArray();
            out.close();
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void recycle(Bitmap bmp) {
        if (!isNullOrRecycled(bmp)) {
            bmp.recycle();
        }
    }

    public static Bitmap downloadBitmap(String url) {

        InputStream in = null;
        try {
            HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
            if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = huc.getInputStream();
            }
        } catch (IOException ex) {
            AppLogs.logException(ex);
        }

        // When the connection fails or the response is not 200, in stays null, readStream returns
        // null through its catch, and so does this method.
        byte[] b = readStream(in);
        if (b == null) {
            return null;
        }

        // decodeByteArray returns null for bytes it cannot decode, which also ends in a null
        // result below.
        Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);

        if (!isNullOrRecycled(bm)) {
            return bm;
        }
        return null;
    }

    /**
     * Scales by the longer side and keeps the aspect ratio; square and portrait images use the
     * height. Example: 800x600 with target width 400 gives scale 0.5 and a 400x300 bitmap. recycle
     * frees the source only when a new bitmap was created.
     */
    public static Bitmap resizeBitmap(ImageSize size, Bitmap rectangleBitmap, boolean recycle, boolean enlarge) {
        if (isNullOrRecycled(rectangleBitmap)) {
            return null;
        }

        int W = rectangleBitmap.getWidth();
        int H = rectangleBitmap.getHeight();
        if (W == size.width && H == size.height) {
            return rectangleBitmap;
        }

        float scale = 0;

        if (W > H) {
            scale = (float) size.width / W;
        } else {
            scale = (float) size.height / H;
        }

        if (scale > 1 && enlarge) {
            return rectangleBitmap;
        }

        // A scale of 0, from a zero target side, leaves the bitmap as it is.
        if (scale > 0) {
            Bitmap resized = Bitmap.createScaledBitmap(rectangleBitmap, (int) (W * scale), (int) (H * scale), true);
            if (recycle) {
                recycle(rectangleBitmap);
            }
            return resized;
        }
        return rectangleBitmap;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawableBackground = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            drawableBackground = new BitmapDrawable(bitmap).getCurrent();
        }
        return drawableBackground;
    }

    public static Bitmap loadBitmap(String imagePath) {
        return decodeFile(imagePath, null);
    }

    /**
     * Works in two decode passes on the same options object: the first fills outWidth and
     * outHeight only, the second decodes pixels with the chosen sample size, and a final resize
     * trims any remaining overshoot.
     */
    public static Bitmap decodeSampled(ImageSize size, String imagePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            factoryOptions.outWidth=size.width;
            factoryOptions.inJustDecodeBounds = true; // read the bounds only
            decodeFile(imagePath, factoryOptions);
            int actualWidth = factoryOptions.outWidth;
            int actualHeight = factoryOptions.outHeight;
            int desiredWidth = size.width;
            int desiredHeight = size.height;

            if (actualWidth == desiredWidth && actualHeight == desiredHeight) {
                factoryOptions.inSampleSize = 1;// 1 means no shrinking
            } else if (actualWidth > actualHeight) {

                // Example: 3000x2000 into 1000x500 gives a scale of about 1/3, a rounded size of
                // 1000 and a sample size of 3000 / 1000 = 3.
                float scale = (float) desiredWidth / actualWidth;

                int acctualSizeX = (int) (scale * actualWidth);
                int sampleSizeX = factoryOptions.outWidth / acctualSizeX;
                factoryOptions.inSampleSize = sampleSizeX;

            } else {

                float scale = (float) desiredHeight / actualHeight;

                int acctualSizeY = (int) (scale * actualHeight);
                int sampleSizeY = factoryOptions.outHeight / acctualSizeY;
                factoryOptions.inSampleSize = sampleSizeY;

            }

            // A target larger than the image, such as 2000 wide for a 1000 wide file, gives 1000 /
            // 2000 = 0 and is clamped to 1. In the 3000x2000 example, sample 3 leaves 500 * 3 =
            // 1500 below 2000, so it rises to 4 and decodes 750x500, which already fits.
            if (factoryOptions.inSampleSize <= 0) {
                factoryOptions.inSampleSize = 1;
            } else if (factoryOptions.inSampleSize != 1) {
                if (desiredWidth * factoryOptions.inSampleSize < actualWidth || desiredHeight * factoryOptions.inSampleSize < actualHeight) {
                    factoryOptions.inSampleSize += 1;
                }
            }

            factoryOptions.inJustDecodeBounds = false; // decode the bitmap into memory
            bitmap = decodeFile(imagePath, factoryOptions);
            // A bitmap still larger than the target on either side is scaled down with recycle
            // set, so the decoded intermediate is freed.
            if (bitmap != null && (bitmap.getWidth() > size.width || bitmap.getHeight() > size.height)) {
                return resizeBitmap(size, bitmap, true, false);
            }

        } catch (Exception ex) {
            AppLogs.logException(ex);
            return null;
        }
        return bitmap;
    }
}
