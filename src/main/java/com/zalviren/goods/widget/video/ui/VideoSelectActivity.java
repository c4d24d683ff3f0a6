/*
 * Starts a GET_CONTENT picker for video when first created and, in onActivityResult, turns the
 * picked Uri into a local path for the caller, then finishes; a file Uri is used as it is, any
 * other is streamed into a new cache file.
 */
package com.zalviren.goods.widget.video.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalviren.goods.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择一个视频：通过系统的视频选择返回，结果 extra "video_path" 为视频文件路径（选中的内容先复制到缓存目录）。
 * 没有选择时返回 RESULT_CANCELED。
 */
public class VideoSelectActivity extends BaseActivity {
    public static final String VIDEO_PATH = "video_path";
    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity, e.g. after rotation, waits for the
        // pending result instead of opening a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = videoPath(data.getData());
        }
        // A cancelled pick, a result without data or a failed copy all leave path null and end
        // here.
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(VIDEO_PATH, path);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * 视频的文件路径，失败返回 null
     */
    private String videoPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The millisecond timestamp in the name keeps each copy apart, and the name always ends in
        // ".mp4" whatever the source format.
        File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
