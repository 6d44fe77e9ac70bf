/*
 * Checks FileUtils against Robolectric's application: openFile's routing by file ending, the text
 * and zip screens it leads to, unzip, the write, make and delete helpers, APK install and image
 * saving. Files are made in the app's files folder, and each started Intent is taken from the
 * application shadow. FileProvider's static cache of roots is cleared before each test, because
 * the files folder differs from test to test.
 */
package com.my.browserplus.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ledu.publiccode.filemanger.ui.activity.ZipRarFileActivity;
import com.ledu.publiccode.txtredbook.ui.HwTxtPlayActivity;
import com.my.browserplus.BrowserActivity;
import com.my.browserplus.R;
import com.my.browserplus.VideoFullScreenPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * Set per test instance, since JUnit makes a new instance for each test, so they match that
     * test's application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final File dir = app.getFilesDir();

    /** FileProvider keeps the roots of the first files folder it saw; each test has a new one. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes the text as UTF-8, replacing any file already there.
     */
    File file(String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Each entry's content is its own name, so an extracted file can be checked by reading it
     * back.
     */
    File zip(String name, String... entries) throws IOException {
        File zip = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    /**
     * Returns the Intent openFile started, or null if it started none.
     */
    Intent open(File file) {
        FileUtils.openFile(app, file, null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The first child of the content view is the view the activity passed to setContentView.
     */
    static View screen(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void openFileSendsEachEndingToItsIntentOrScreen() throws IOException {
        Intent image = open(file("photo.JPG", "x"));
        assertEquals("image/*", image.getType());
        // Files under the files folder get the fileprovider authority with the "files" root in
        // front of the name.
        assertEquals("content://com.my.browserplus.fileprovider/files/photo.JPG", image.getDataString());
        assertEquals("application/vnd.android.package-archive", open(file("app.apk", "x")).getType());

        File video = file("clip.mp4", "x");
        Intent player = open(video);
        assertEquals(VideoFullScreenPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), player.getStringExtra("path"));

        File text = file("notes.txt", "x");
        // Text files go to a screen of their own, with the path in the extra.
        assertEquals(text.getPath(), open(text).getStringExtra("path"));

        File zip = zip("pack.zip", "a.txt");
        Intent unzip = open(zip);
        assertEquals(ZipRarFileActivity.class.getName(), unzip.getComponent().getClassName());
        assertEquals(zip.getAbsolutePath(), unzip.getStringExtra("zipRarFilePath"));
        assertEquals("pack.zip", unzip.getStringExtra("zipRarFileName"));

        File page = file("saved.mht", "x");
        Intent browser = open(page);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("file://" + page.getPath(), browser.getStringExtra("url"));
    }

    @Test
    public void aFileNothingCanOpenShowsTheNoApplicationToast() throws IOException {
        // With this set, starting an activity that nothing resolves throws, and openFile must show
        // the toast instead.
        shadowOf(app).checkActivities(true);
        FileUtils.openFile(app, file("data.xyz", "x"), null);
        assertEquals(app.getString(R.string.noapplication), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreensShowTheTextAndTheUnzippedEntries() throws IOException {
        // The text must reach the TextView unchanged, including the non-ASCII line and the
        // newline.
        Intent txt = open(file("notes.txt", "第一行\nline two"));
        ScrollView scroll = (ScrollView) screen(Robolectric.buildActivity(HwTxtPlayActivity.class, txt).setup().get());
        assertEquals("第一行\nline two", ((TextView) scroll.getChildAt(0)).getText().toString());

        // The list holds entry names; their order is not checked, hence the set.
        Intent unzip = open(zip("pack.zip", "a.txt", "dir/b.txt"));
        ListAdapter entries = ((ListView) screen(Robolectric.buildActivity(ZipRarFileActivity.class, unzip).setup().get()))
                .getAdapter();
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < entries.getCount(); i++) {
            names.add(entries.getItem(i));
        }
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "dir/b.txt")), names);
    }

    @Test
    public void unzipSkipsEntriesOutsideTheTargetAndCallsBackOnce() throws IOException {
        // The last two entries would land in dir and in dir's parent if their ".." parts were
        // followed.
        File zip = zip("in.zip", "a.txt", "dir/b.txt", "../out-side.txt", "../../escape.txt");
        List<Object> calls = new ArrayList<>();
        FileUtils.unzip(zip, dir + "/out/", calls::add);
        assertEquals("dir/b.txt", read(new File(dir, "out/dir/b.txt")));
        assertTrue(new File(dir, "out/a.txt").exists());
        assertFalse(new File(dir, "out-side.txt").exists());
        assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
        // One call, with a null argument, after the whole archive is handled.
        assertEquals(Collections.singletonList(null), calls);
    }

    @Test
    public void fileHelpersWriteMakeAndDeleteATree() throws IOException {
        File written = new File(dir, "tree/sub/a.txt");
        // The missing tree/sub folders are made first; the second write replaces the first
        // content.
        assertTrue(FileUtils.writeStreamToFile(written.getPath(), new ByteArrayInputStream("first".getBytes())));
        assertTrue(FileUtils.writeStreamToFile(written.getPath(), new ByteArrayInputStream("again".getBytes())));
        assertEquals("again", read(written));
        // The bare name "no-folder" gives false.
        assertFalse(FileUtils.writeStreamToFile("no-folder", new ByteArrayInputStream(new byte[0])));
        // True even though the folder already exists from the write above.
        assertTrue(FileUtils.makeDirs(dir + "/tree/sub"));

        assertTrue(FileUtils.deleteRecursively(dir + "/tree"));
        assertFalse(FileUtils.fileExists(dir + "/tree"));
        // Deleting a path that no longer exists gives false.
        assertFalse(FileUtils.deleteRecursively(dir + "/tree"));

        // 524288 is half of 1048576, so 0.50M; 1572864 is 1.5 times 1048576, so 1.50M, always with
        // two decimals.
        assertEquals("0.50M", FileUtils.formatMegabytes(524288));
        assertEquals("1.50M", FileUtils.formatMegabytes(1572864));
    }

    @Test
    public void installApkGrantsReadOnAFileProviderUri() throws IOException {
        File apk = file("app.apk", "not really an apk");
        // The file is not a real package, so no label can be read.
        assertNull(FileUtils.getApkLabel(app, apk.getPath()));
        FileUtils.installApk(app, apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.my.browserplus.fileprovider/files/app.apk", install.getDataString());
        // The installer gets a content URI and the flag that lets it read it.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void imagesAreSavedFromDataUrlsAndBitmaps() throws IOException {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        File saved = new File(dir, "img.png");
        // The bytes after the comma must decode back exactly, zero and 0xff included.
        assertTrue(FileUtils.saveBase64Image("data:image/png;base64," + Base64.getEncoder().encodeToString(png), saved.getPath()));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        // A one-character payload cannot be decoded, so nothing is saved and the result is false.
        assertFalse(FileUtils.saveBase64Image("data:image/png;base64,A", new File(dir, "bad.png").getPath()));

        // Saved as PNG under the app's private icons folder, named after the site key.
        FileUtils.saveIcon(app, "site", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertTrue(new File(app.getDir("icons", Context.MODE_PRIVATE), "site.png").length() > 0);
    }
}
