/*
 * File and directory helpers. Each directory getter builds a path under the app's external files
 * folder and creates the directory if it is missing. FileDownloader picks among these getters by
 * type code. readFile and writeFile read and write whole text files. cacheImage downloads an image
 * once into a net folder under a caller-given name and reuses the local copy on later calls.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;
import android.util.Log;

import cn.com.daltalix.oxygen.activity.MyApplication_;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtils {
    /**
     * Lines are joined with no separator, so line breaks are dropped: "a\nb" reads back as "ab".
     * Returns null when the file cannot be opened.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        BufferedReader reader = null;
        StringBuilder sbLine = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            sbLine = new StringBuilder();
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                sbLine.append(tempString);
            }
            reader.close();
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return sbLine == null ? null : sbLine.toString();
    }

    private static void ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parents. Its result is not checked.
            file.mkdirs();
        }
    }

    //<editor-fold desc="目录">
    public static String getBaseDir() {
        // getExternalFilesDir returns null when external storage is unavailable. Concatenation
        // then puts the text "null" into the path. This base path ends with a separator.
        String baseDir = MyApplication_.getInstance().getExternalFilesDir(null) + File.separator + "oxygen_pressure" + File.separator;
        ensureDir(baseDir);
        return baseDir;
    }

    public static String getFhrDir() {
        // Subdirectory paths have no trailing separator, unlike the base. Callers must add one or
        // use new File(dir, name).
        String fhrDir = getBaseDir() + "fhr";
        ensureDir(fhrDir);
        return fhrDir;
    }

    public static String getPdfDir() {
        String pdfDir = getBaseDir() + "pdf";
        ensureDir(pdfDir);
        return pdfDir;
    }

    public static String getOxyDir() {
        String oxyDir = getBaseDir() + "oxy";
        ensureDir(oxyDir);
        return oxyDir;
    }

    public static String getBmpDir() {
        String dir = getBaseDir() + "bmp";
        ensureDir(dir);
        return dir;
    }


    public static String getTempDir() {
        String tempDir = getBaseDir() + "temp";
        ensureDir(tempDir);
        return tempDir;
    }

    public static String getImgDir() {
        String imgDir = getBaseDir() + "img";
        ensureDir(imgDir);
        return imgDir;
    }

    public static String getApkDir() {
        String dir = getBaseDir() + "apk";
        ensureDir(dir);
        return dir;
    }

    public static String getTxtDir() {
        String txtDir = getBaseDir() + "txt";
        ensureDir(txtDir);
        return txtDir;
    }
    //</editor-fold>

    public static String getNetFile(String fileName) {
        String path = MyApplication_.getInstance().getJumperDirectory() + "net";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + File.separator + fileName;
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    // 写数据; a failure reaches the caller as a RuntimeException around the IOException
    public static void writeFile(String filePath, String resultString) {
        File file = new File(filePath);
        FileWriter fw = null;
        try {
            // filePath must include a directory part, because getParentFile is null for a bare
            // file name.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter truncates the file and writes in the platform default charset.
            fw = new FileWriter(file);
            fw.write(resultString);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (fw != null) fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The cache key is timeStamp: if net/<timeStamp> exists it is returned without downloading.
     * Returns null on any exception, and then removes a file that a failed download had created.
     */
    public static String cacheImage(Context context, String timeStamp, String imgUrl) {
        File localFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            String netFile = FileUtils.getNetFile(timeStamp);
            // Any path containing the text "null" is refused without touching the disk.
            if (netFile == null || netFile.contains("null")) return null;
            localFile = new File(netFile);
            if (localFile.exists()) {
                Log.d("Marlo", imgUrl + "图片已经存在本地");
            } else {
                Log.d("Marlo", imgUrl + "图片将从网络下载");
                // The file is created before the download starts, so the catch below can delete a
                // partly written copy. Otherwise that copy would be served as cached next time.
                localFile.createNewFile();
                out = new FileOutputStream(localFile);
                BaseImageDownloader imageDownloader = new BaseImageDownloader(context);
                in = imageDownloader.getStream(imgUrl, null);
                // Copies the whole stream. A download error here lands in the catch.
                IoUtils.copyStream(in, out, null);
            }
            return localFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("Marlo", "下载网络图片报错", e);
            if (localFile != null) localFile.delete();
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
        return null;
    }
}
