/*
 * Stand-in for PictureSelector 2.x's picker screen (com.luck.picture.lib): an activity of this stand-in with no view of
 * its own that goes through Android's own pick (ACTION_GET_CONTENT) or capture (MediaStore.ACTION_IMAGE_CAPTURE /
 * ACTION_VIDEO_CAPTURE) intent and returns the items as an ArrayList<LocalMedia> under
 * PictureConfig.EXTRA_RESULT_SELECTION (RESULT_CANCELED when nothing was picked). Picked content is copied into the
 * app's cache so that every item has a file path; a captured file is saved in the camera folder (setOutputCameraPath,
 * else DCIM/Camera on the external storage) through the app's FileProvider (authority <package>.fileProvider).
 * "Compress" gives each image a copy in the cache as its compressPath. See PictureSelector.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's picker, which lets the user tick items in its own grid and stops at
 * maxSelectNum, this activity only hands off to the system. onCreate launches one pick or capture
 * intent. onActivityResult builds the items, sets the result and finishes. The limit is applied by
 * dropping whatever the system picker returned beyond maxSelectNum. outputFile, kept across
 * recreation, marks a capture, and a capture file that is missing or empty falls back to reading
 * the picked URIs.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_OFFER_CAMERA = "isCamera";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_VIDEO_QUALITY = "videoQuality";
    static final String EXTRA_OUTPUT_CAMERA_PATH = "outputCameraPath";
    static final String EXTRA_RECORD_VIDEO_SECOND = "recordVideoSecond";

    private static final int REQUEST_MEDIA = 1;
    private static final String STATE_OUTPUT_FILE = "outputFile";

    private boolean video;
    private boolean compress;
    private int maxSelectNum;
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        video = options.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.TYPE_IMAGE) == PictureMimeType.TYPE_VIDEO;
        compress = options.getBooleanExtra(EXTRA_COMPRESS, false);
        boolean multiple = options.getBooleanExtra(EXTRA_MULTIPLE, true);
        maxSelectNum = multiple ? options.getIntExtra(EXTRA_MAX_SELECT_NUM, 9) : 1;
        if (savedInstanceState != null) {
            String output = savedInstanceState.getString(STATE_OUTPUT_FILE);
            outputFile = output == null ? null : new File(output);
            return;
        }
        if (options.getBooleanExtra(EXTRA_CAMERA, false)) {
            startActivityForResult(captureIntent(), REQUEST_MEDIA);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(video ? "video/*" : "image/*");
        if (maxSelectNum > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (options.getBooleanExtra(EXTRA_OFFER_CAMERA, false)) {
            Intent chooser = Intent.createChooser(pick, video ? "选择视频" : "选择图片");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent()});
            startActivityForResult(chooser, REQUEST_MEDIA);
        } else {
            startActivityForResult(pick, REQUEST_MEDIA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outputFile != null) {
            outState.putString(STATE_OUTPUT_FILE, outputFile.getPath());
        }
    }

    /** A capture intent that saves into outputFile. */
    private Intent captureIntent() {
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        String folder = getIntent().getStringExtra(EXTRA_OUTPUT_CAMERA_PATH);
        File dir = TextUtils.isEmpty(folder)
                ? new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Camera")
                : new File(folder);
        dir.mkdirs();
        outputFile = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", outputFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            output = Uri.fromFile(outputFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        if (video) {
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getIntExtra(EXTRA_VIDEO_QUALITY, 1));
            int seconds = getIntent().getIntExtra(EXTRA_RECORD_VIDEO_SECOND, 0);
            if (seconds > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, seconds);
            }
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<LocalMedia> medias = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                if (outputFile != null && outputFile.length() > 0) {
                    medias.add(media(outputFile.getPath()));
                } else {
                    List<Uri> uris = new ArrayList<>();
                    ClipData clip = data == null ? null : data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            uris.add(clip.getItemAt(i).getUri());
                        }
                    } else if (data != null && data.getData() != null) {
                        uris.add(data.getData());
                    }
                    for (int i = 0; i < uris.size() && medias.size() < maxSelectNum; i++) {
                        medias.add(media(pathOf(uris.get(i), i)));
                    }
                }
            } catch (IOException e) {
                medias.clear();
            }
        }
        if (medias.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(PictureConfig.EXTRA_RESULT_SELECTION, medias);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private LocalMedia media(String path) throws IOException {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // The copy is byte for byte, so compressPath points at a file as large as the original,
        // whereas the library itself shrinks and re-encodes images for compressPath.
        if (compress && !video) {
            File source = new File(path);
            File copy = new File(cacheDir("compress"), System.currentTimeMillis() + "_" + source.getName());
            copy(new FileInputStream(source), copy);
            media.setCompressPath(copy.getPath());
        }
        return media;
    }

    /** A file path for uri: its own for a file: uri, else a copy of the content in the cache. */
    private String pathOf(Uri uri, int index) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (extension == null) {
            extension = video ? "mp4" : "jpg";
        }
        File file = new File(cacheDir("picture"), System.currentTimeMillis() + "_" + index + "." + extension);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content for " + uri);
        }
        copy(in, file);
        return file.getPath();
    }

    private File cacheDir(String name) {
        File dir = new File(getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
