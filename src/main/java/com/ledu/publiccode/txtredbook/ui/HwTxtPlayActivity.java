/*
 * Shows the whole contents of a text file in a padded, scrolling TextView titled with the file
 * name. start() passes the path as the "path" extra and launches through IntentLauncher, which
 * adds the new-task flag when the caller is not an Activity.
 */
package com.ledu.publiccode.txtredbook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ledu.publiccode.util.IntentLauncher;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 显示文本文件
 */
public class HwTxtPlayActivity extends Activity {

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, HwTxtPlayActivity.class);
        intent.putExtra("path", path);
        IntentLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"));
        setTitle(file.getName());
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        // The whole file is read into memory in one buffer, sized from File.length at this moment.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully either fills the whole buffer or throws. A short read therefore lands in
            // the failure text instead of showing a partial file.
            in.readFully(bytes);
            // The bytes are always decoded as UTF-8. Text in another encoding shows replacement
            // characters rather than an error.
            text.setText(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText("文件读取失败");
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
