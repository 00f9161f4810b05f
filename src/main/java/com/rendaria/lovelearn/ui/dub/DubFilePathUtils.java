/*
 * Path helpers for dubbing files: one percent-encodes Chinese characters in a URL, and the other
 * returns the dubbing folder, creating it on demand.
 */
package com.rendaria.lovelearn.ui.dub;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvetor.app.common.FileUtils;

public class DubFilePathUtils {
    public static final String SUFFIX_MP3 = ".mp3";
    private static String chinaPattern = "[\u4e00-\u9fa5]+";

    /**
     * 编码解决中文路径问题
     */
    public static String encode(String url) throws UnsupportedEncodingException {
        // Each run of characters in the range U+4E00 to U+9FA5 is replaced by Uri.encode of that
        // run, and appendTail copies the rest unchanged; for example, "a/中.mp3" becomes
        // "a/%E4%B8%AD.mp3".
        Pattern p = Pattern.compile(chinaPattern);
        Matcher m = p.matcher(url);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(b, Uri.encode(m.group(0)));
        }
        m.appendTail(b);
        return b.toString();
    }

    /**
     * 配音文件存放的根目录。
     */
    public static String getDubPath() {
        // The result ends with a separator, so a file name can be appended directly.
        String dubPath = FileUtils.getAppPath() + File.separatorChar
                + "Dubing" + File.separatorChar;
        File dirFile = new File(dubPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dubPath;
    }
}
