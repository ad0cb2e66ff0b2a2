package com.xm.ark.adcore.utils.graphics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片选择后的路径解析与按尺寸采样解码
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 由 Uri 得到文件路径：file 直接取路径，content 查询媒体库的 DATA 列
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri gives its path directly. Schemes other than file and content give null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // The DATA column may be missing for some providers; that and any query failure give
            // null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 按最大宽高采样解码，采样率取 2 的幂
     */
    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Doubles while the next halving still reaches the maximum. For 4000x3000 with a 1000x1000
        // maximum it gives 4, which decodes to 1000x750.
        while (width / (inSampleSize * 2) >= maxWidth || height / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
