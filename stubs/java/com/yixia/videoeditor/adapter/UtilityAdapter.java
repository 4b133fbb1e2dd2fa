package com.yixia.videoeditor.adapter;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for VCamera's ffmpeg natives: nothing is decoded or encoded. FFmpegRun reads an ffmpeg
 * command line just far enough to make its output appear: a .jpg output becomes a blank JPEG of
 * the -s size (a frame grab), any other output a copy of the -i input (a remux or re-encode).
 * The filter parser has no job of its own, so it reports it done (100) at once.
 */
public class UtilityAdapter {
    /** Returns 0 once the output is written, 1 when the input is missing or writing fails. */
    public static int FFmpegRun(String tag, String cmd) {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(cmd);
        while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2));
        int i = args.indexOf("-i");
        if (i < 0 || i + 1 >= args.size() - 1 || !new File(args.get(i + 1)).isFile()) return 1;
        File out = new File(args.get(args.size() - 1));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try {
            if (out.getName().toLowerCase().endsWith(".jpg")) {
                int s = args.indexOf("-s");
                String[] size = (s >= 0 ? args.get(s + 1) : "480x480").split("x");
                Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.RGB_565);
                try (OutputStream o = new FileOutputStream(out)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, o);
                }
                frame.recycle();
            } else {
                Files.copy(new File(args.get(i + 1)).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    public static int VideoGetMetadataRotate(String path) {
        return 0;
    }

    public static int FilterParserAction(String settings, int action) {
        return 100;
    }

    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }
}
