/*
 * Robolectric tests call MyLuncher's static share and save helpers and check what they pass to
 * Android: chooser and send intents, view intents, toasts, copied image files and media-store
 * inserts. Before each test, launch() builds a fresh activity and writes a few bytes into its
 * cache directory. The tests then pass that file's path in as the screenshot. nextSharedIntent()
 * unwraps the last chooser the activity started, so each tweet test calls sendTweet before it.
 */
package net.raldanex.MyLuncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLuncherTest {
    /**
     * Every helper is given this text. The expected outgoing text is this value, then a space,
     * then MyLuncher.STOREURL_S.
     */
    private static final String TEXT = "ハイスコア 100";
    /**
     * These bytes are written as the screenshot, and the tests compare each copy byte for byte
     * against them.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    private MyLuncher activity;
    private String imagePath;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(MyLuncher.class).setup().get();
        File image = new File(activity.getCacheDir(), "shot.png");
        // The file has to exist on disk. Tests that need an absent file append .missing to this
        // path.
        Files.write(image.toPath(), IMAGE);
        imagePath = image.getPath();
    }

    private Intent nextSharedIntent() {
        // getNextStartedActivity takes the intent off the queue. A second call after one share
        // returns null, and the next line then throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ツイートするアプリを選択", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The real send intent is carried inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TEXT + " " + MyLuncher.STOREURL_S, share.getStringExtra(Intent.EXTRA_TEXT));
        return share;
    }

    @Test
    public void runsAsTheManifestsPackage() {
        assertEquals("net.raldanex.MyLuncher", activity.getPackageName());
    }

    @Test
    public void sendTweetSharesTheScreenshotCopiedToPictures() throws Exception {
        MyLuncher.sendTweet(TEXT, imagePath);

        Intent share = nextSharedIntent();
        assertEquals("image/jpeg", share.getType());
        // The image is checked in the public Pictures directory under a fixed name, not at the
        // original cache path.
        File copy = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "screenshot.jpeg");
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(IMAGE, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void sendTweetSharesTextOnlyWithoutAnImage() {
        // An empty path still shares, as plain text with no stream extra.
        MyLuncher.sendTweet(TEXT, "");

        Intent share = nextSharedIntent();
        assertEquals("text/plain", share.getType());
        assertFalse(share.hasExtra(Intent.EXTRA_STREAM));

        // A path to an absent file, unlike the empty path, starts no activity at all.
        MyLuncher.sendTweet(TEXT, imagePath + ".missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendLineOpensLineWhenInstalledElseShowsAToast() {
        // LINE is not installed yet, so this call must only show a centered toast.
        MyLuncher.sendLine(TEXT);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("LINEアプリのインストールが必要です", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering the package with the shadow package manager is enough for the next call to
        // start a view intent.
        shadowOf(activity.getPackageManager()).installPackage(line);
        MyLuncher.sendLine(TEXT);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The text travels in the data URI path after /text/, here /text/ followed by TEXT, a
        // space and the store URL.
        assertEquals("/text/" + TEXT + " " + MyLuncher.STOREURL_S, intent.getData().getPath());
    }

    @Test
    public void sendBrowserViewsTheUrl() {
        MyLuncher.sendBrowser("https://example.com/ranking");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/ranking", intent.getDataString());
    }

    @Test
    public void screenshotSaveWritesToOrapuriAndRegistersIt() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "orapuri");
        MyLuncher.screenshotSave(imagePath + ".missing");
        // The folder may not exist yet. Either way it must hold no files after the failed save.
        assertFalse(folder.exists() && folder.list().length > 0);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        MyLuncher.screenshotSave(imagePath);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The saved name must be exactly fourteen digits followed by .jpg.
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        assertArrayEquals(IMAGE, Files.readAllBytes(saved[0].toPath()));
        List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // DATA must equal the saved file's path, which links the media-store row to that file.
        assertEquals(saved[0].getPath(), values.getAsString(MediaStore.Images.Media.DATA));
    }
}
