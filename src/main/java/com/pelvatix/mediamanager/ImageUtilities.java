/*
 * Static image helpers with two jobs: copying a file into the shared folder and adding it to the
 * MediaStore images table, and producing scaled or rotated bitmaps. For rotation,
 * getExifOrientationInDegrees maps the EXIF orientation tag to an angle, and createRotatedBitmap
 * applies it through a Matrix. setExifOrientation writes the rotated pixels back over the source
 * file, while the two getExifOrientedImage overloads return a new rotated bitmap and leave the
 * file untouched.
 */
package com.pelvatix.mediamanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageUtilities {

    /**
     * Copy imagePath to /sdcard/Media Manager/[fileName].jpg and register it
     * with the media provider.
     * 
     * @param context
     * @param imagePath
     * @param fileName
     * @return
     * @throws IOException
     */
    public static Uri copyImageToPhone(Context context, String imagePath,
            String fileName) throws IOException {

        String path = "/sdcard/Media Manager";

        // ensure directory is created
        FileUtilities.createFolder(path);

        // For example, fileName "beach" gives "/sdcard/Media Manager/beach.jpg".
        path = String.format(path + "/%s.jpg", fileName);

        File srcFile = new File(imagePath);
        File copyFile = FileUtilities.createFile(path);
        FileUtilities.copy(srcFile, copyFile);
        File folder = copyFile.getParentFile();
        // The folder name is lowercased, so this copy is listed under the bucket name "media
        // manager".
        String bucketDisplayName = folder.getName().toLowerCase();

        return addImageToMediaProvider(context, path, bucketDisplayName);
    }

    /**
     * Add a image to the media providers list of images.
     * 
     * @param context
     * @param imagePath
     * @param bucketDisplayName
     * @return
     */
    public static Uri addImageToMediaProvider(Context context,
            String imagePath, String bucketDisplayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The bucket id is the hashCode of the lowercased absolute parent directory. Every image
        // in the same folder therefore gets the same id, and the gallery groups them together.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, new File(imagePath)
                .getAbsoluteFile().getParent().toLowerCase().hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketDisplayName);
        values.put(MediaStore.MediaColumns.DATA, imagePath);

        ContentResolver resolver = context.getContentResolver();

        // Returns the content Uri from the resolver's insert for the new row; the image file
        // itself is not read here.
        return resolver.insert(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    /**
     * Each axis is scaled independently, so aspect ratio is not kept: a 200x100 source with target
     * 100x100 gives factors 0.5 and 1.0. The true flag asks for filtered scaling.
     */
    public static Bitmap createScaledBitmap(int newWidth, int newHeight,
            Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * A null bitmap passes straight through as null, which lets callers hand in a failed decode
     * without checking it first.
     */
    public static Bitmap createRotatedBitmap(int degrees, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        }

        return bitmap;
    }

    /**
     * Exif image rotation is not built into the Android Bitmap class.
     * 
     * @param imagePath
     * @return rotation angle
     */
    public static int getExifOrientationInDegrees(String imagePath) {
        // 360 is the default angle; rotating by 360 leaves the image upright. It is returned for a
        // normal tag, any tag other than the three rotations, or an IOException while reading.
        int degrees = 360;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing or empty tag counts as normal orientation.
            int orientationDegrees = TextUtils.isEmpty(orientation) ? ExifInterface.ORIENTATION_NORMAL
                    : Integer.parseInt(orientation);
            if (orientationDegrees == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientationDegrees == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientationDegrees == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
        }

        return degrees;
    }

    /**
     * Overwrite an images oriention attribute with a properly-oriented image
     * 
     * @param imagePath
     */
    public static void setExifOrientation(String imagePath) {
        // The image is decoded, rotated by the EXIF angle, and written over the same path as JPEG
        // at quality 100. If decoding fails, nothing is written and the file stays unchanged.
        int degrees = getExifOrientationInDegrees(imagePath);
        Bitmap b = null, oriented = null;
        FileOutputStream out = null;

        try {
            b = BitmapFactory.decodeFile(imagePath);
            if (b != null) {
                oriented = createRotatedBitmap(degrees, b);
            }
            if (oriented != null) {
                out = new FileOutputStream(imagePath);
                oriented.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (FileNotFoundException e) {
        } catch (NullPointerException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            // Both bitmaps are recycled in every case, so this method hands no bitmap back to the
            // caller.
            if (b != null) {
                b.recycle();
            }
            if (oriented != null) {
                oriented.recycle();
            }
        }
    }

    /**
     * Retun the rotated version of the image.
     * 
     * @param bitmap
     * @return creates a temporary file to hold the new image.
     */
    public static Bitmap getExifOrientedImage(Bitmap bitmap) {
        Bitmap b = null;
        File rotated = null;
        FileOutputStream out = null;
        try {
            // The JPEG is written to a temporary file so the EXIF reader, which takes a path, can
            // inspect it; the file is deleted in the finally block.
            rotated = File.createTempFile(UUID.randomUUID().toString(), "jpg");
            out = new FileOutputStream(rotated);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            int degrees = ImageUtilities.getExifOrientationInDegrees(rotated
                    .getAbsolutePath());
            b = ImageUtilities.createRotatedBitmap(degrees,
                    BitmapFactory.decodeFile(rotated.getAbsolutePath()));
        } catch (IOException e) {
            // Any IOException while creating or writing the temp file makes the method return
            // null.
            b = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (rotated != null) {
                rotated.delete();
            }
        }
        return b;
    }

    /**
     * @param imagePath
     * @return the rotated bitmap at the imagePath.
     */
    public static Bitmap getExifOrientedImage(String imagePath) {
        // If decoding fails, decodeFile gives null, and createRotatedBitmap passes that null back
        // to the caller.
        int degrees = ImageUtilities.getExifOrientationInDegrees(imagePath);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return ImageUtilities.createRotatedBitmap(degrees, bitmap);
    }
}
