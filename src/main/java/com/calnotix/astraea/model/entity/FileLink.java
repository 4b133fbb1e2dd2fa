/*
 * Pairs a remote URL with a local file path and derives a display name and an extension from the
 * URL. The file counts as available only when the path is non-empty and exists, and delete removes
 * the local file if it is there.
 */
package com.calnotix.astraea.model.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.teldalin.astraealib.util.FileUtils;

import java.io.File;

public class FileLink {
    public String url;
    public String path;//本地文件路径
    public long fileSize = -1;//本地文件大小
    public long realSize = 0;//文件大小

    public FileLink() {}

    public FileLink(String url, String localPath) {
        this.url = url;
        this.path = localPath;
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(path) && FileUtils.exists(path);
    }

    public void delete() {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public String extractName() {
        // Percent-escapes are decoded before cutting at the last slash, so "a/b%20c.mp4" gives "b
        // c.mp4"; with no slash the index is -1 and the whole decoded string is returned.
        String name = Uri.decode(url);
        int index = name.lastIndexOf('/');
        return name.substring(index + 1);
    }

    public String extractExt() {
        int index = url.lastIndexOf('.');
        // The dot is kept, so "x/v.mp4" gives ".mp4"; with no dot, or a dot only at index 0, the
        // result is empty.
        return index > 0 ? url.substring(index) : "";
    }
}
