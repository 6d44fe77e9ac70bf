/*
 * Static helpers for downloaded and local files: reading an APK's label and icon, formatting
 * sizes, deleting files and directory trees, writing streams and Base64 images to disk, and
 * unzipping. openFile lowercases the file name and tests it against extension lists from
 * string-array resources in a fixed order. It either starts an in-app screen or builds an
 * ACTION_VIEW intent, and most of those intents are completed by IntentUtils.buildFileIntent
 * before IntentLauncher starts them. installApk chooses between a FileProvider content URI and a
 * file URI depending on the Android version.
 */
package com.my.browserplus.utils;

import Decoder.BASE64Decoder;
import Decoder.CharacterDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ledu.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.ledu.publiccode.txtredbook.main.TxtReadConfig;
import com.ledu.publiccode.txtredbook.ui.HwTxtPlayActivity;
import com.ledu.publiccode.util.IntentLauncher;
import com.my.browserplus.BrowserActivity;
import com.my.browserplus.VideoFullScreenPlayActivity;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.adblockplus.libadblockplus.R;

/**
 * 文件操作工具类
 *
 */
public class FileUtils {
    /**
     * The "#.00" pattern keeps two decimals but drops a zero integer part, so 0.5 formats as
     * ".50"; formatMegabytes adds the leading "0" itself.
     */
    static DecimalFormat sizeFormat = new DecimalFormat("#.00");

    /**
     * Parses an APK that is not installed. Pointing sourceDir and publicSourceDir at the archive
     * lets the label be resolved from the archive's own resources. Returns null when the file
     * cannot be parsed as a package.
     */
    public static String getApkLabel(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            return pm.getApplicationLabel(appInfo).toString();
        }
        return null;
    }

    /**
     * The multiples are 1,024, 1,048,576 and 1,073,741,824; the largest still fits in an int.
     */
    static int KB_SIZE = 1024;
    static int MB_SIZE = KB_SIZE * KB_SIZE;
    static int GB_SIZE = MB_SIZE * KB_SIZE;

    /**
     * Divides by 1,048,576 and keeps two decimals. Example: 1,572,864 bytes gives "1.50M", and
     * 524,288 bytes gives ".50", which becomes "0.50M".
     */
    public static String formatMegabytes(long fileSize) {
        String megabytes;
        double sizeInMegabytes = (fileSize + 0.0) / MB_SIZE;
        if (sizeInMegabytes < 1f) {
            megabytes = "0" + sizeFormat.format(sizeInMegabytes) + "M";
        } else {
            megabytes = sizeFormat.format(sizeInMegabytes) + "M";
        }
        return megabytes;
    }

    public static boolean fileExists(String full_path) {
        return new File(full_path).exists();
    }

    /**
     * 删除文件夹
     *
     * @param fileFullPath 文件或文件夹全路径
     * @return true:成功，false：失败
     */
    public static boolean deleteRecursively(String fileFullPath) {
        if (null == fileFullPath)
            return false;

        File file = new File(fileFullPath);
        if (!file.exists())
            return false;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteRecursively(files[i].getAbsolutePath());
                else
                    files[i].delete();
            }
        }
        file.delete();
        return true;
    }

    /**
     * Wraps the path in a File and delegates, so a path naming a plain file is left in place.
     */
    public static void deletePath(String path) {
        File fdir = new File(path);
        deleteDirectory(fdir);

    }


    /**
     * Acts only on an existing directory, emptying it depth-first before deleting it. Any
     * exception is printed and swallowed, so the caller cannot tell whether the removal succeeded.
     */
    public static void deleteDirectory(File fdir) {
        try {
            if (null == fdir)
                return;

            if (fdir.exists() && fdir.isDirectory()) {
                File[] fs = fdir.listFiles();

                for (File f : fs) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteDirectory(f);
                    }
                }
                fdir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run top to bottom and the first matching extension list wins, so the order
     * decides the handler for any ending that appears in two lists. Any exception, including
     * having no app for the intent, is caught and shown as the noapplication toast.
     */
    public static void openFile(final Context context, File file, DownloadEntity entity) {
        try {
            String name = file.getName().toLowerCase();
            Resources res = context.getResources();
            if (endsWithAny(name, res.getStringArray(R.array.fileEndingImage))) {
                IntentLauncher.startActivity(context, createImageIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingWebText))) {
                IntentLauncher.startActivity(context, createHtmlIntent(file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingPackage))) {
                IntentLauncher.startActivity(context, createApkIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingAudio))) {
                IntentLauncher.startActivity(context, createAudioIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingVideo))) {
                // Tries the in-app full-screen player first and falls back to a system video
                // intent if starting it throws.
                try {
                    VideoFullScreenPlayActivity.start(context, entity, file.getAbsolutePath());
                } catch (Exception e) {
                    IntentLauncher.startActivity(context, createVideoIntent(context, file));
                    e.printStackTrace();
                }

            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingText))) {
                // The reader config flag is reset before the path is checked. A missing file shows
                // a "file does not exist" toast instead of opening the reader.
                TxtReadConfig.setConfigFlag(context,false);
                String path = file.getPath();
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                } else {
                    HwTxtPlayActivity.start(context, path);
                }
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingPdf))) {
                IntentLauncher.startActivity(context, createPdfIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingWord))) {
                IntentLauncher.startActivity(context, createWordIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingExcel))) {
                IntentLauncher.startActivity(context, createExcelIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingPPT))) {
                IntentLauncher.startActivity(context, createPptIntent(context, file));
            } else if (endsWithAny(name, res.getStringArray(R.array.ZipOrRaRPackage))) {
                // The archive screen receives the absolute path and the lowercased file name.
                Intent intent = new Intent(context, ZipRarFileActivity.class);
                intent.putExtra("zipRarFilePath", file.getAbsolutePath());
                intent.putExtra("zipRarFileName", name);
                IntentLauncher.startActivity(context, intent);
            } else if (endsWithAny(name, res.getStringArray(R.array.fileEndingBrowser))) {
                Intent intent = new Intent(context,BrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "file://" + file.getPath());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                IntentLauncher.startActivity(context, intent);
            } else {
                IntentLauncher.startActivity(context, createGenericIntent(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.noapplication), Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent createHtmlIntent(File file) {
        Uri u = Uri.parse(file.toString());
        u = u.buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(file.toString()).build();
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setDataAndType(u, "text/html");
        return webIntent;
    }

    public static Intent createGenericIntent(File file) {
        Uri u = Uri.parse(file.toString());
        u = u.buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(file.toString()).build();
        Intent genericIntent = new Intent(Intent.ACTION_VIEW);
        genericIntent.setDataAndType(u, "application/*");
        return genericIntent;
    }

    /**
     * Like the other typed builders, this only sets action, flags and MIME type, then hands the
     * intent and file to IntentUtils.buildFileIntent, whose result is what gets launched.
     */
    public static Intent createApkIntent(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    /**
     * Audio and video intents use CLEAR_TOP instead of NEW_TASK and carry the "oneshot" and
     * "configchange" extras set to 0.
     */
    public static Intent createAudioIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Type to receive all possible audio types.
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        String type = "audio/*";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    public static Intent createPptIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.ms-powerpoint";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    public static Intent createVideoIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Type to receive all possible video types.
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        String type = "video/*";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    public static Intent createExcelIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/vnd.ms-excel";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    public static Intent createWordIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/msword";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    public static Intent createPdfIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "application/pdf";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    /**
     * Evaluated once when the class is loaded, not on each use.
     */
    private static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static Intent createImageIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = "image/*";
        return IntentUtils.buildFileIntent(context, intent, type, file, false);
    }

    /**
     * True only when the storage state is exactly MEDIA_MOUNTED; a read-only mount counts as not
     * mounted.
     */
    public static boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED));
    }


    /**
     * Returns false for a null or empty path. An existing file or directory at the path is removed
     * first, and the parent is the text before the last "/", so "/data/x/a.bin" creates "/data/x".
     * Data is copied in 1,024-byte chunks until read returns -1. The input stream is left open for
     * the caller, and any exception yields false.
     */
    public static boolean writeStreamToFile(String filePath, InputStream input) {

        if (filePath == null || filePath.length() < 1) {
            return false;
        }
        try {

            File file = new File(filePath);
            if (file.exists()) {
                deleteRecursively(filePath);
            }

            if (!makeDirs(filePath.substring(0, filePath.lastIndexOf("/")))) {
                return false;
            }
            if (!file.createNewFile()) {
                return false;
            }

            try (FileOutputStream os = new FileOutputStream(file)) {
                int len = 0;
                byte[] buffer = new byte[1024];
                while (-1 != (len = input.read(buffer))) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when anything already exists at the path, even a plain file; otherwise it
     * returns whether mkdirs created the whole chain.
     */
    public static boolean makeDirs(String filePath) {
        if (filePath == null) {
            return false;
        }
        File folder = new File(filePath);

        return (folder.exists()) ? true : folder
                .mkdirs();
    }

    /**
     * descDir is joined to entry names by plain concatenation, so it must end with a separator. An
     * entry whose canonical path falls outside the canonical target is skipped. Example: with
     * descDir "/sdcard/out/", the entry "../x" resolves to /sdcard/x and is skipped. IOExceptions
     * propagate, so the callback runs only after every entry has been processed.
     */
    public static void unzip(File zipFile, String descDir, ProgressCallback callback) throws IOException {
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        String canonicalDescDir = pathFile.getCanonicalPath() + File.separator;

        try (ZipFile zip = new ZipFile(zipFile)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zip.getInputStream(entry);

                // The regex "\\*" matches a literal '*', and each one in the entry name is turned
                // into a path separator.
                String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");
                // 跳过会解压到目标目录之外的条目
                if (!new File(outPath).getCanonicalPath().startsWith(canonicalDescDir)) {
                    in.close();
                    continue;
                }
                //判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                // For a directory entry such as "d/", the parent computed above is the directory
                // itself, so it is created here and then skipped by the check below.
                if (!file.exists()) {
                    file.mkdirs();
                }
                //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
                if (new File(outPath).isDirectory()) {
                    in.close();
                    continue;
                }


                try (OutputStream out = new FileOutputStream(outPath)) {
                    byte[] buf1 = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buf1)) > 0) {
                        out.write(buf1, 0, len);
                    }
                }
                in.close();
            }
        }
        if (null != callback) callback.onComplete(null);
    }

    /**
     * Case-sensitive suffix test; callers pass an already lowercased name. An empty candidate
     * array returns false.
     */
    private static boolean endsWithAny(String name, String[] candidates) {
        for (String candidate : candidates) {
            if (name.endsWith(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the text after the first comma, so a data-URI header is dropped. A string without
     * a comma gives indexOf -1 and is decoded whole. Any decoding or write exception returns
     * false.
     */
    public static boolean saveBase64Image(String base64String, String imagePath) {
        // 将以 "data:image/png;base64," 开头的字符串前缀去掉
        String cleanBase64String = base64String.substring(base64String.indexOf(",") + 1);

        if (null == cleanBase64String) //图片流为空
            return false;

        CharacterDecoder decoder = new BASE64Decoder();
        try {
            // Base64解码
            byte[] b = decoder.decodeBuffer(cleanBase64String);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    // 调整异常数据
                    b[i] += 256;
                }
            }

            OutputStream out = new FileOutputStream(imagePath);
            out.write(b);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // 解码异常
            return false;
        }
    }

    /**
     * Writes fileName + ".png" into the app-private "icons" directory at PNG quality 100,
     * replacing any earlier file of that name. Errors are only printed.
     */
    public static void saveIcon(Context context, String fileName, Bitmap bitmap) {
        File filesDir = context.getDir("icons", Context.MODE_PRIVATE);
        try {
            File iconFile = new File(filesDir, fileName + ".png");
            iconFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(iconFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same archive trick as getApkLabel. Returns null when the file cannot be parsed or
     * when loading the icon runs out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.toString();
            }
        }
        return null;
    }

    /**
     * Resolves fileName inside fileFullPath and does nothing if that file does not exist.
     */
    public static void deleteFile(String fileFullPath, String fileName) {
        File f = new File(fileFullPath, fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void installApk(Context context, File file) {
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        IntentLauncher.startActivity(context, intent);
    }

}
