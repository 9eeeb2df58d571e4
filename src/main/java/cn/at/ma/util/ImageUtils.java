/*
 * Produces JPEG files in the public Pictures/atImage folder. createImageUri returns a file URI for
 * a new timestamped path there. compressImage decodes a source image at reduced resolution, turns
 * it upright from its EXIF tag, and re-encodes it at falling quality until it fits IMG_MAX_BYTES.
 * Both take their names from getImageFile, so outputs differ for calls made at least a millisecond
 * apart.
 */
package cn.at.ma.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageUtils
{

 // max 2M
 static final int IMG_MAX_BYTES = 2 * 1024 * 1024;
 /**
  * These bounds only choose the decode sample size; they do not fix the exact output dimensions.
  */
 public static final int IMG_MAX_WIDTH = 1920;
 public static final int IMG_MAX_HEIGHT = 1080;
 
 /**
  * Returns null if building the URI throws.
  */
 public static Uri createImageUri() {
  Uri uri = null;
  try {
   File file = getImageFile();
   uri = Uri.fromFile(file);
  }
  catch (Exception e) {
   e.printStackTrace();
  }

  return uri;
 }
 
 /**
  * Starts at quality 90 and steps down by 10 while the output is over IMG_MAX_BYTES, with the last
  * attempt at 10. That last result is returned even if it is still too large.
  */
 private static ByteArrayOutputStream compressBitmap(Bitmap bitmap){
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  int quality = 90;
  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
  while (baos.toByteArray().length > IMG_MAX_BYTES){
   quality -= 10;
   if (quality <= 0)
    break;
   baos.reset();
   bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
  }
  return baos;
 }
 
 /**
  * Writes a downsampled, EXIF-rotated JPEG copy under a fresh timestamped name and returns its
  * path; the source file is left unchanged.
  * Returns null when no copy is written: the source is missing, empty or no image, the picture
  * folder cannot be made, or the write fails.
  */
 public static String compressImage(String filename) {
     ByteArrayOutputStream baos = null;
     File file = new File(filename);
     if(file.exists() && file.length() > 0) {
     BitmapFactory.Options options = new BitmapFactory.Options();
  // This first pass reads only the dimensions, without allocating pixels.
  options.inJustDecodeBounds = true;
  BitmapFactory.decodeFile(filename, options);
  options.inJustDecodeBounds = false;
  
  int maxSrc = Math.max(options.outWidth, options.outHeight);
  int maxDst = Math.max(IMG_MAX_WIDTH, IMG_MAX_HEIGHT);
  int minSrc = Math.min(options.outWidth, options.outHeight);
  int minDst = Math.min(IMG_MAX_WIDTH, IMG_MAX_HEIGHT);
  // Downsamples only when both sides exceed the bounds. For a 4000x3000 image the ratios are
  // 4000/1920 ≈ 2.08 and 3000/1080 ≈ 2.78, and the smaller, 2.08, picks a sample size of 4.
  if (maxSrc > maxDst && minSrc > minDst){
   float ratio = Math.min((float)maxSrc/maxDst, (float)minSrc/minDst);
   if (ratio <= 2f) {
    options.inSampleSize = 2;
   } else if (ratio <= 4f) {
    options.inSampleSize = 4;
   } else if (ratio <= 8f) {
    options.inSampleSize = 8;
   } else {
    // Above 8 the size is twice the truncated ratio, so 9.5 gives 18.
    options.inSampleSize = (int)ratio * 2;
   }
  }
  
  Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
  // Decoding gives null for data that is not an image, which skips both rotation and compression.
  if(bitmap != null && filename != null){
   int degree = readExifRotation(filename);
   if(degree != 0) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        matrix.setRotate(degree); // 旋转angle度
        // The rotation builds a new bitmap, so the unrotated one is recycled at once to free its
        // pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
        bitmap.recycle();// 自由选择是否进行回收
        bitmap = rotated;
   }
  }
  
  
  if (bitmap != null) {
  baos = compressBitmap(bitmap);
  bitmap.recycle();
  }
     }
  // Reached with null when the source was missing, empty or could not be decoded.
  if (baos == null) return null;
  File dstFile = getImageFile();
  if (dstFile == null) return null;
  
  // Appends ".tmp.jpg" to the generated name, so the returned path ends in ".jpg.tmp.jpg".
  String dstPath = dstFile.getPath() + ".tmp.jpg";
  FileOutputStream fos = null;
  try {
          fos = new FileOutputStream(dstPath);
          baos.writeTo(fos);
          
        } catch (Exception ioe) {
                ioe.printStackTrace();
                // Deletes the partial file so a failed write leaves nothing behind.
                new File(dstPath).delete();
                return null;
        } finally {
                try {
                        baos.close();
                        fos.close();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
  return dstPath;
 }
 
 /**
  * Maps the EXIF orientation to degrees; mirrored or missing orientations, and read errors, give
  * 0.
  */
 private static int readExifRotation(String path) {
  int rotate = 0;
  try
  {
   ExifInterface exif = new ExifInterface(path);
   
   int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
   switch (orientation)
   {
        case ExifInterface.ORIENTATION_ROTATE_90:
            rotate = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
         rotate = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
         rotate = 270;
            break;
        default:
            break;
        }
   }
   catch (Exception ex)
   {
   }
  
  return rotate;
 }

 private static File getImageFile() {
  File targetFile = null;
  File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "atImage");
  // Returns null when the folder neither exists nor can be created.
  if (imageDir.exists() || imageDir.mkdirs()) {
   // A millisecond timestamp keeps the names distinct for calls at least 1 ms apart.
   String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
   targetFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
  }

  return targetFile;
 }
}
