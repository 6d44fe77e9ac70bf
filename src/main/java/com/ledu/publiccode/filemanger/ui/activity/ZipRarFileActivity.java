/*
 * Extracts an archive into a folder beside it, named after the archive minus its last extension,
 * then lists every extracted file by its path relative to that folder. The archive's display name
 * and path come from the launching intent. RAR archives are extracted by Junrar on the calling
 * thread and listed straight after. Any other archive goes to FileUtils.unzip, and the list is
 * filled from its completion callback. Any exception thrown while starting or running extraction
 * shows a short failure toast.
 */
package com.ledu.publiccode.filemanger.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.junrar.Junrar;
import com.my.browserplus.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 解压 zip / rar 文件到它旁边的同名文件夹，并列出解压出的文件
 */
public class ZipRarFileActivity extends Activity {
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("zipRarFileName");
        File archive = new File(getIntent().getStringExtra("zipRarFilePath"));
        // Only the last extension is dropped: "book.tar.zip" in /sdcard/dl gives the folder
        // /sdcard/dl/book.tar.
        File target = new File(archive.getParentFile(), name.substring(0, name.lastIndexOf('.')));
        setTitle(name);
        list = new ListView(this);
        setContentView(list);
        try {
            // The suffix check is case-sensitive, so a name ending in ".RAR" takes the unzip
            // branch.
            if (name.endsWith(".rar")) {
                target.mkdirs();
                Junrar.extract(archive, target);
                showEntries(target);
            } else {
                // The target is passed as a string with a trailing slash appended, so
                // FileUtils.unzip gets the directory path in that form.
                FileUtils.unzip(archive, target.getPath() + "/", result -> showEntries(target));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "解压失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showEntries(File target) {
        List<String> names = new ArrayList<>();
        collect(target, "", names);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private static void collect(File dir, String prefix, List<String> names) {
        // Depth-first walk in listFiles order, with no sorting. Directories add no entry of their
        // own, only their files, prefixed with the folder path, for example "a/b/c.txt". An empty
        // directory adds nothing.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", names);
            } else {
                names.add(prefix + file.getName());
            }
        }
    }
}
