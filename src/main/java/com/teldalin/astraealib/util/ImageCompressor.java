package com.teldalin.astraealib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * Compresses images to upright JPEG files in cacheDir/luban_disk_cache. Level 1 caps the long side at
 * 1280 px at quality 60; level 3 (default) divides the size by a factor chosen from the long side and
 * the aspect ratio, then lowers the quality until the file meets a size budget that grows with the
 * pixel count. Small images that need no scaling are copied as they are. Callers delete the files
 * they get back, so the picked files are never handed out.
 */
public class ImageCompressor {

    private final File cacheDir;
    private List<String> paths;
    private int level = 3;

    private ImageCompressor(Context context) {
        cacheDir = new File(context.getCacheDir(), "luban_disk_cache");
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(List<String> paths) {
        this.paths = paths;
        return this;
    }

    public ImageCompressor setLevel(int level) {
        this.level = level;
        return this;
    }

    /** Emits the compressed file of each path, in order, compressing off the calling thread. */
    public Observable<File> asObservable() {
        return Observable.from(paths).map(path -> {
            try {
                return compress(path);
            } catch (IOException e) {
                throw Exceptions.propagate(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<List<File>> asList() {
        return asObservable().toList();
    }

    /** Returns {width, height} of the image file, without decoding its pixels ({-1, -1} if not an image). */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private File compress(String path) throws IOException {
        File file = new File(path);
        int[] size = getImageSize(path);
        int longSide = Math.max(size[0], size[1]);
        if (size[0] <= 0 || size[1] <= 0) throw new IOException("not an image: " + path);
        double ratio = (double) Math.min(size[0], size[1]) / longSide;
        int divisor;
        if (level == 1) {
            divisor = (int) Math.ceil(longSide / 1280.0);
        } else if (ratio > 0.5625) {
            if (longSide < 1664 && file.length() < 150 * 1024) return copy(file);
            divisor = longSide < 1664 ? 1 : longSide < 4990 ? 2 : longSide < 10240 ? 4 : longSide / 1280;
        } else if (ratio > 0.5) {
            if (longSide < 1280 && file.length() < 200 * 1024) return copy(file);
            divisor = Math.max(1, longSide / 1280);
        } else {
            divisor = (int) Math.ceil(longSide / (1280 / ratio));
        }
        int width = Math.max(1, size[0] / divisor), height = Math.max(1, size[1] / divisor);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Integer.highestOneBit(divisor);
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) throw new IOException("cannot decode " + path);
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / source.getWidth(), (float) height / source.getHeight());
        matrix.postRotate(getRotation(path));
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        int quality = level == 1 ? 60 : 90;
        long maxBytes = level == 1 ? Long.MAX_VALUE
                : (long) Math.max(60, width * (double) height / (1440 * 2560) * 400) * 1024;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > maxBytes && quality > 12) {
            stream.reset();
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        if (bitmap != source) bitmap.recycle();
        source.recycle();

        cacheDir.mkdirs();
        File out = File.createTempFile("IMG_", ".jpg", cacheDir);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            stream.writeTo(fos);
        }
        return out;
    }

    private File copy(File file) throws IOException {
        String name = file.getName();
        cacheDir.mkdirs();
        File out = File.createTempFile("IMG_", name.contains(".") ? name.substring(name.lastIndexOf('.')) : null, cacheDir);
        Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    private static int getRotation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }
}
