package com.velvitra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velvitra.app.VelviTraApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static bitmap helpers; most methods return null or log on failure instead of throwing.
 */
public class BitmapUtils {

    /**
     * 缩放Bitmap的大小
     *
     * @param srcBitmap 要缩放的Bitmap
     * @param dstWidth  缩放后的宽度
     * @param dstHeight 缩放后的高度
     */
    public static Bitmap scale(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        // Returns null for a null source; the two axes scale independently, so aspect ratio is not
        // kept.
        if (srcBitmap == null) {
            return null;
        }
        final int width = srcBitmap.getWidth();
        final int height = srcBitmap.getHeight();
        float scaleWidth = ((float) dstWidth) / width;
        float scaleHeight = ((float) dstHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so scaled pixels are smoothed; the source bitmap is left untouched.
        return Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
                matrix, true);
    }


    /**
     * 将bitmap保存到图片文件
     *
     * @param bmp    待保存的位图
     * @param strPic 目的文件路径
     * @param withA  是否需要透明通道
     */
    public static void saveBitmap(Bitmap bmp, String strPic, boolean withA) {
        // PNG at quality 100 keeps alpha; JPEG at 90 drops it. Any write error is only printed, so
        // callers cannot tell it failed; the stream is closed either way.
        File f = new File(strPic);
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(f))) {
            if (withA)
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            else
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将bitmap保存到图片文件
     *
     * @param bmp    待保存的位图
     * @param strPic 目的文件路径
     */
    public static void saveBitmap(Bitmap bmp, String strPic) {
        saveBitmap(bmp, strPic, false);
    }


    /**
     * 旋转图片,如有必要，进行镜像处理
     *
     * @param orientation 需要旋转的角度
     * @param isMirror    是否需要进行镜像处理
     * @param src         原始的图片
     * @return 返回旋转或镜像后的图片
     */
    public static Bitmap rotateBitmap(int orientation, boolean isMirror, Bitmap src) {
        // Rotation is applied before the mirror, so mirroring flips the already rotated image
        // horizontally.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // if we're mirroring the image, scale the image by -1 to invert it.
        if (isMirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap rotated = null;
        try {
            rotated = Bitmap.createBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError exception) {
        }

        // On OutOfMemoryError the unrotated source is returned unchanged.
        if (rotated == null) {
            rotated = src; // just use the bitmap
        }

        // The source is recycled only when a new bitmap was made, so callers must not use src
        // afterwards unless it was returned.
        if (src != rotated) {
            src.recycle();
        }

        return rotated;
    }

    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    public static Bitmap decodeAsset(String assetName) {
        Bitmap bitmap = null;

        InputStream inputStream = null;
        try {
            inputStream = VelviTraApp.getAppContext().getResources().getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap createVideoThumbnail(String srcVideoPath, int scaledWidth) {
        Bitmap bitmap = null;

        // Returns null for an empty or missing path, or when no frame can be read.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        if (!TextUtils.isEmpty(srcVideoPath) && (new File(srcVideoPath)).exists()) {
            try {
                retr.setDataSource(srcVideoPath);
                // A time of -1 lets the retriever pick a representative frame.
                bitmap = retr.getFrameAtTime(-1);
            } catch (IllegalArgumentException ex) {
                // Assume this is a corrupt video file
            } catch (RuntimeException ex) {
                // Assume this is a corrupt video file.
            } finally {
                try {
                    retr.release();
                } catch (RuntimeException | IOException ex) {
                    // Ignore failures while cleaning up.
                }
            }

            if (bitmap != null) {
                // Height keeps the frame's aspect ratio, e.g. a 1280x720 frame at width 640 gives
                // ratio 2 and height 360.
                float fRatio = bitmap.getWidth() * 1.0f / scaledWidth;
                int scaledHeight = (int) (bitmap.getHeight() / fRatio);

                bitmap = Bitmap.createScaledBitmap(bitmap,
                        scaledWidth, scaledHeight, true);
            }
        }

        return bitmap;
    }

    /*
    bmpOptions - 请先置 inJustDecodeBounds = true
     */
    public static int calculateInSampleSize(BitmapFactory.Options bmpOptions,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = bmpOptions.outHeight;
        final int width = bmpOptions.outWidth;
        int inSampleSize = 1;

        // Uses the shorter side only; e.g. 4000x3000 against 1000x1000 gives round(3000/1000) = 3.
        // Rounding can yield 0 when the side is under half the request.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(String atPath, int withWidth, int andHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; it returns no pixels.
        BitmapFactory.decodeFile(atPath, bmpOptions);

        // Calculate inSampleSize
        bmpOptions.inSampleSize = calculateInSampleSize(bmpOptions, withWidth, andHeight);

        // Decode bitmap with inSampleSize set
        bmpOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(atPath, bmpOptions);
    }

    public static void setHalfAlpha(ImageView imgView) {
        Drawable imgDrawable = imgView.getDrawable();
        if (imgDrawable == null) {
            imgDrawable = imgView.getBackground();
        }
        if(imgDrawable != null) {
            // 0x7f is about half opacity. The drawable may be shared with other views using the
            // same resource.
            imgDrawable.setAlpha(0x7f);
        }
    }

    public static void setFullAlpha(ImageView imgView) {
        Drawable imgDrawable = imgView.getDrawable();
        if (imgDrawable == null) {
            imgDrawable = imgView.getBackground();
        }
        if(imgDrawable != null) {
            imgDrawable.setAlpha(0xff);
        }
    }
}
