/*
 * Shrinks an image file to size and byte limits, applies its EXIF rotation, and writes the result
 * as JPEG or PNG. The instance holds state and is reused: setSource must succeed first, setting
 * valid, imageType and exif, and setOptions supplies the limits. compressToFile then decodes with
 * a sample size from calculateSampleSize, rotates and finishes scaling through computeScale and
 * scaleBitmap, and encodes. Mode 0 writes to outputFile or a new cache file and may skip work;
 * mode 1 decodes at 16 bits per pixel and overwrites the source; reset clears per-image fields for
 * the next source.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.brasaNex.platform.libs.Media.ImageType;
import com.brasaNex.platform.tools.AppLogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ImageCompressor {
    public ExifInterface exif;
    public String sourcePath;
    public File outputFile;
    /**
     * Set from the source bounds inside compressToFile and rounded up to even by
     * calculateSampleSize.
     */
    public int width, height;
    public int maxWidth = 0;
    public int maxHeight = 0;
    /**
     * Zero means no byte limit; a positive value makes compressToFile lower the encode quality
     * until the output fits.
     */
    public int maxBytes = 0;
    /**
     * Mirrors the last compressToFile outcome: -1 failure, 0 left unchanged, 1 written.
     */
    public int status = 0;
    public boolean valid = false;
    public ImageType imageType = ImageType.jpg;

    public void setOutputPath(String s) {
        outputFile = new File(s);
    }

    public void setOptions(ImageOptions options) {
        if (options != null) {
            maxWidth = options.maxWidth;
            maxHeight = options.maxHeight;
            maxBytes = options.maxBytes;
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Only types ImageTypes recognizes are accepted; for any other the instance is marked invalid
     * and compressToFile returns -1. jpeg is folded into jpg so generated file names end in .jpg,
     * and an unreadable EXIF block leaves exif null, which reads as no rotation.
     */
    public boolean setSource(String path) {

        ImageType type = ImageTypes.getImageType(path);
        imageType = type;

        if (type != null) {
            if (imageType.equals(ImageType.jpeg)) {
                imageType = ImageType.jpg;
            }
            sourcePath = path;
            try {
                exif = new ExifInterface(path);
            } catch (Exception ex) {
                exif = null;
            }
            valid = true;
        } else {
            valid = false;
            return false;
        }
        return true;
    }

    /**
     * Only the three plain rotation tags map to degrees; mirrored orientations and a missing tag
     * give 0.
     */
    public final int readExifRotation() {
        if (exif == null) {
            return 0;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns 0 when no resize is needed, which callers read as "no scaling". With both limits set
     * the side that needs the smaller scale decides, e.g. 3000x2000 with maxWidth 1500 and
     * maxHeight 500 gives 0.25.
     */
    public final float computeScale(int width, int height) {

        if (maxWidth <= 0 && maxHeight <= 0) {
            return 0f;
        }

        float scale = 0f;
        // Example with a width limit only: 4000 wide with maxWidth 1000 gives 0.25, while 900 wide
        // gives 0.
        if (maxWidth > 0 && maxHeight <= 0) {
            if (width <= maxWidth) {
                return 0f;
            }
            scale = maxWidth / (float) width;
        } else if (maxHeight > 0 && maxWidth <= 0) {
            if (height <= maxHeight) {
                return 0f;
            }
            scale = maxHeight / (float) (height);
        } else {
            if (width <= maxWidth && height <= maxHeight) {
                return 0f;
            }

            // The smaller ratio wins so that both sides end up within their limits.
            if (maxWidth / (float) width <= maxHeight / (float) height) {
                scale = maxWidth / (float) (width);
            } else {
                scale = maxHeight / (float) (height);
            }

        }
        return scale;
    }

    /**
     * Rounds odd dimensions up to even before dividing; this overwrites the width and height
     * fields. Negative odd values are not rounded since % yields -1.
     */
    public final int calculateSampleSize() {
        width = (width % 2 == 1) ? width + 1 : width;
        height = (height % 2 == 1) ? height + 1 : height;

        if (maxWidth > 0 || maxHeight > 0) // explicit size limits are set
        {
            int sampleSizeWidth = 1;
            int sampleSizeHeight = 1;

            // With limits, the sample size is the whole ratio of the side to its limit: width 4000
            // with maxWidth 1000 gives scale 0.25, size 1000 and sample 4000 / 1000 = 4.
            if (maxWidth > 0 && maxHeight <= 0) {
                if (width <= maxWidth) {
                    return 1;
                }
                float scale = maxWidth / (float) width;
                int acctualSizeX = (int) (scale * width);
                sampleSizeWidth = width / acctualSizeX;
            } else if (maxHeight > 0 && maxWidth <= 0) {
                if (height <= maxHeight) {
                    return 1;
                }
                float scale = maxHeight / (float) height;
                int acctualSizeY = (int) (scale * height);
                sampleSizeHeight = height / acctualSizeY;
            } else {
                if (width <= maxWidth && height <= maxHeight) {
                    return 1;
                }

                if (maxWidth / (float) width <= maxHeight / (float) height) {
                    float scale = maxWidth / (float) width;

                    int acctualSizeX = (int) (scale * width);
                    sampleSizeWidth = width / acctualSizeX;
                } else {

                    float scale = maxHeight / (float) height;
                    int acctualSizeY = (int) (scale * height);
                    sampleSizeHeight = height / acctualSizeY;
                }
            }

            // Each branch sets only one of the two sizes and leaves the other at 1, so this picks
            // the one that was computed.
            int sampleSize = sampleSizeWidth > 1 ? sampleSizeWidth : sampleSizeHeight;
            if (sampleSize <= 0)
            {
                return 1;
            } else {
                return sampleSize;
            }
        } else {
            // Without limits a fixed table by longest side and aspect ratio applies: 4000x3000
            // (ratio 0.75) gives 2, 6000x4500 gives 4, and 1920x1080 (ratio 0.5625) gives 1920 /
            // 1280 = 1.
            int actualWidth = width;
            int actualHeight = height;

            int maxSize = Math.max(actualWidth, actualHeight);

            float ratio = (float) Math.min(actualWidth, actualHeight) / maxSize;

            if (ratio <= 1 && ratio > 0.5625f) {
                if (maxSize < 1664) {
                    return 1;
                } else if (maxSize >= 1664 && maxSize < 4990) {
                    return 2;
                } else if (maxSize > 4990 && maxSize < 10240) {
                    return 4;
                } else {
                    return maxSize / 1280 == 0 ? 1 : maxSize / 1280;
                }
            } else if (ratio <= 0.5625f && ratio > 0.5f) {
                return maxSize / 1280 == 0 ? 1 : maxSize / 1280;
            } else {

                // This works out to the short side over 1280, rounded up: 6000x2600 has ratio
                // about 0.433, and ceil(2600 / 1280) = 3.
                return (int) Math.ceil(maxSize / (1280.0 / ratio));
            }

        }
    }

    /**
     * Rotation -1 skips the rotate and a scale of 0 or less skips the scale; the given matrix is
     * changed in place, so any transform it already holds applies first. Exceptions are logged and
     * give null, and the source bitmap is never recycled here.
     */
    public final Bitmap rotateAndScale(Bitmap sourceBitmap, int rotation, float scale, Matrix matrix) {
        if (sourceBitmap == null) {
            return null;
        }

        try {
            if (rotation != -1) {
                matrix.postRotate(rotation);
            }
            if (scale > 0) {
                matrix.postScale(scale, scale);
            }

            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        return null;
    }

    public final Bitmap scaleBitmap(Bitmap sourceBitmap, int rotation, float scale) {
        if (sourceBitmap == null) {
            return null;
        }
        // A new matrix per call keeps transforms from building up across calls.
        Matrix matrix = new Matrix();
        return rotateAndScale(sourceBitmap, rotation, scale, matrix);
    }

    public final Bitmap.CompressFormat getCompressFormat() {
        // Types ImageTypes reports as transparent are encoded as PNG so alpha survives; all others
        // become JPEG.
        boolean transparentType = ImageTypes.isTransparentType(sourcePath);
        if (transparentType) return Bitmap.CompressFormat.PNG;
        return Bitmap.CompressFormat.JPEG;
    }


    public int compress() {
        // Mode 0 with quality 0, which mode 0 does not read.
        return compressToFile(0, 0);
    }

    public void createOutputFile() {
        // The name is a random UUID with the type name as extension, placed under the cache path,
        // so repeated calls do not clash.
        String fileNameSaved = UUID.randomUUID().toString();
        fileNameSaved = fileNameSaved + "." + imageType.name();
        fileNameSaved = FileUtils.getCachePath(fileNameSaved);
        setOutputPath(fileNameSaved);
    }

    public void reset() {
        exif = null;
        sourcePath = null;
        outputFile = null;
        width = height = 0;
        maxWidth = maxHeight = 0;
        maxBytes = 0;
        status = 0;
        valid = false;
    }

    public void deleteOutput() {
        if (outputFile != null) {
            FileUtils.deleteFile(outputFile.toString());
        }
    }

    /**
     * Returns -1 when the source is invalid, decoding fails or an exception occurs; 0 for GIFs and
     * for mode 0 images that needed no shrinking; 1 after the output file is written.
     */
    public int compressToFile(int mode, int quality) {
        if (!valid) {
            status = -1;
            return -1;
        } else {
            status = 0;
            if (imageType == ImageType.gif) {
                // GIF images are left unchanged
                status = 0;
                return 0;
            }
        }

        Bitmap shrinkedBitmap = null;
        try {
            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            factoryOptions.inJustDecodeBounds = true;
            factoryOptions.inSampleSize = 1;

            BitmapFactory.decodeFile(sourcePath, factoryOptions); // just to get width & height
            width = factoryOptions.outWidth;
            height = factoryOptions.outHeight;

            factoryOptions.inJustDecodeBounds = false;
            // width and height must be set before this call, which reads them and rounds them up
            // to even.
            factoryOptions.inSampleSize = calculateSampleSize();

            // RGB_565 halves per-pixel memory compared with ARGB_8888 but drops alpha.
            if (mode == 1)
                factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            shrinkedBitmap = BitmapFactory.decodeFile(sourcePath, factoryOptions);

            if (shrinkedBitmap != null) {
                int exifRotation = readExifRotation();
                Matrix mat = new Matrix();
                mat.postRotate(exifRotation);

                // Runs on the decoded size, so it covers what whole-number sampling left above the
                // limits.
                float scale = computeScale(shrinkedBitmap.getWidth(), shrinkedBitmap.getHeight());
                Bitmap scaleBitmap = scaleBitmap(shrinkedBitmap, exifRotation, scale);
                // With nothing to rotate or scale, createBitmap hands back the same bitmap.
                if (scaleBitmap != shrinkedBitmap) {
                    BitmapUtils.recycle(shrinkedBitmap);
                }
                shrinkedBitmap = scaleBitmap;
            }

            if (shrinkedBitmap != null && !BitmapUtils.isNullOrRecycled(shrinkedBitmap)) {
                if (mode == 0) { //mode 0
                    // Skipped only when the image was neither sampled nor scaled down; outWidth
                    // and outHeight hold the decoded size.
                    if (factoryOptions.inSampleSize == 1 && (shrinkedBitmap.getWidth() >= factoryOptions.outWidth && shrinkedBitmap.getHeight() >= factoryOptions.outHeight)) {
                        //  ***** Skip Compress Case
                        BitmapUtils.recycle(shrinkedBitmap);
                        status = 0;
                        return 0;
                    }
                }
                Bitmap.CompressFormat format = getCompressFormat();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                if (maxBytes > 0) {
                    int startQuality = 100;
                    shrinkedBitmap.compress(format, startQuality, outputStream);
                    int limitBytes = maxBytes;
                    // Mode 0 steps quality down by 10 from 100: 100, 90, 80 and so on. If quality
                    // 0 is still too large, the next pass asks for -10, which Bitmap.compress
                    // rejects with an exception, ending in -1.
                    while (outputStream.toByteArray().length > limitBytes) {
                        int decrement = 10;
                        outputStream.reset();
                        if (mode == 0) {
                            startQuality = startQuality - decrement;
                            shrinkedBitmap.compress(format, startQuality, outputStream);
                            continue;
                        } else {
                            // In mode 1 quality is the step; once it reaches the current quality,
                            // or is not above 0, one final pass is written whatever its size.
                            if (quality <= 0 || quality >= startQuality) {
                                // Example with quality 30: passes run at 100, 70, 40 and 10, then
                                // 30 >= 10 so the pass at 10 is the last.
                                shrinkedBitmap.compress(format, startQuality, outputStream);
                                break;
                            } else {
                                startQuality = startQuality - quality;
                                shrinkedBitmap.compress(format, startQuality, outputStream);
                                continue;
                            }
                        }
                    }
                } else if (mode == 0) // mode:0
                {
                    // Mode 0 with no byte limit encodes at a fixed quality of 95.
                    shrinkedBitmap.compress(format, 95, outputStream);
                } else {
                    // Mode 1 reads quality as the amount taken from 100, so 20 encodes at 80.
                    shrinkedBitmap.compress(format, 100 - quality, outputStream);
                }
                shrinkedBitmap.recycle();//recycle bitmap

                if (mode == 0) {
                    // A path set earlier through setOutputPath is kept; otherwise a new cache file
                    // is named.
                    if (outputFile == null) {
                        createOutputFile();
                    }
                } else if (mode == 1) {
                    // Mode 1 writes back to the source path, replacing the original file.
                    outputFile = new File(sourcePath);
                    if (!outputFile.exists()) {
                        outputFile.mkdir();
                    }
                }
                // FileOutputStream truncates any existing content before the encoded bytes are
                // written.
                FileOutputStream out = new FileOutputStream(outputFile);

                byte[] outputBytes = outputStream.toByteArray();
                out.write(outputBytes);
                out.flush();
                out.close();
                outputStream.close();

                try {
                    if (!BitmapUtils.isNullOrRecycled(shrinkedBitmap)) {
                        BitmapUtils.recycle(shrinkedBitmap);
                    }
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                }

                status = 1;
                return 1;
            } else {
                status = -1;
                return -1;
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
            // The exception path falls through to the final return, so it also yields -1.
            status = -1;
        } finally {
            try {
                // Frees the bitmap on every exit where it is still live, including exceptions
                // thrown after decoding.
                if (!BitmapUtils.isNullOrRecycled(shrinkedBitmap)) {
                    BitmapUtils.recycle(shrinkedBitmap);
                }
            } catch (Exception ex) {
                AppLogs.logException(ex);
            }
        }

        return -1;
    }

}
