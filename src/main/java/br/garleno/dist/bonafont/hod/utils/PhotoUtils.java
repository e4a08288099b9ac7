/*
 * Bitmap helpers for photos: turning a bitmap upright from its EXIF orientation, shrinking it to a
 * 512 px longer side, saving it to the MediaStore as JPEG, and encoding it as Base64 JPEG text.
 * None of the methods keeps state; each takes and returns plain bitmaps, Uris or strings, so
 * callers can chain them in the order they need.
 */
package br.garleno.dist.bonafont.hod.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class PhotoUtils {

    private static final int MAX_SIZE = 512;

    /**
     * Returns the bitmap turned upright by the EXIF orientation stored with the image at uri.
     */
    public static Bitmap rotateUpright(Uri uri, Bitmap bitmap, Context context) throws IOException {
        int orientation;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // The uri is opened a second time only to read the tag, and the stream closes right
            // after. A missing tag counts as normal, so the bitmap is returned unchanged.
            orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Only the three plain rotations are handled. Mirrored or transposed orientation
            // values also return the bitmap as it is.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so a 4000×3000 bitmap comes back 3000×4000. The
        // filter flag smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Shrinks the bitmap so its longer side is at most 512 px, keeping its proportions.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIZE) {
            return bitmap;
        }
        // Example: 2048×1536 gives ratio 0.25 and a 512×384 result. A 400×300 bitmap was already
        // returned unscaled above.
        float ratio = (float) MAX_SIZE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * Saves the bitmap to the MediaStore and returns the new row's Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        // The title is a random UUID, so repeated saves do not share a name in practice.
        values.put(MediaStore.Images.Media.TITLE, UUID.randomUUID().toString() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            // JPEG at quality 90 of 100, the same quality encodeTobase64 uses.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        return uri;
    }

    /**
     * JPEG at quality 90, then Base64.DEFAULT, like the camera path of MyProfileActivity.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        // Base64.DEFAULT breaks the output into lines of 76 characters, so the string contains
        // newlines.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
