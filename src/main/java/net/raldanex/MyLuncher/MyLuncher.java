/*
 * Shares text, images and links from a Cocos2d-x game through Android intents, and saves
 * screenshots to external storage. Every public method is static and reaches the current activity
 * through Cocos2dxActivity.getContext(). sendTweet and screenshotSave both load an image file into
 * memory with readFileToByte, then write a copy to external storage. sendLine calls appInstalled
 * first and shows a toast instead of sending when the package is missing. The store URL constant
 * is added after a space to the text shared by sendTweet and sendLine.
 */
package net.raldanex.MyLuncher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MyLuncher extends Cocos2dxActivity{
    public static final String STOREURL_S = "http://apps.example/devapp/";

    //ツイート
    public static void sendTweet(String strValue, String strImgPath){
        // The context is cast to Activity because startActivity needs an activity here. A context
        // that is not an Activity throws ClassCastException.
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // A non-empty path shares an image with the text, and an empty path shares text only. A
        // null path throws NullPointerException at this check.
        if(strImgPath.length() > 0) {
            byte[] bytImage;
            try {
                Log.d("AppDebug", "画像のパス:" + strImgPath);
                // If the file cannot be read, the method logs the error and returns without
                // sharing anything.
                bytImage = readFileToByte(strImgPath);
            } catch (Exception eRead) {
                Log.d("AppDebug", "画像読み込みに失敗:" + eRead.getMessage());
                return;
            }
            File savePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // The name is fixed, so each image share overwrites the previous copy in the pictures
            // directory.
            File saveFile = new File(savePath, "screenshot.jpeg");
            // If the directory still does not exist after this, the FileOutputStream below throws
            // and the method logs and returns.
            if (!savePath.exists()) {
                savePath.mkdir();
            }
            try(FileOutputStream fosOutMyFile = new FileOutputStream(saveFile)){
                fosOutMyFile.write(bytImage);
            }catch(Exception eWrite) {
                Log.d("AppDebug", "ファイルのWriteに失敗:" + eWrite.getMessage());
                return;
            }
            Uri uri = Uri.fromFile(saveFile);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.setType("image/jpeg");
            // For example, strValue "Score 10" becomes "Score 10 " followed by the store URL.
            it.putExtra(Intent.EXTRA_TEXT, strValue + " " + STOREURL_S);
            it.putExtra(Intent.EXTRA_SUBJECT, "");
            it.putExtra(Intent.EXTRA_STREAM, uri);

            // The chooser lets the user pick the target app and shows the given title.
            activity.startActivity(Intent.createChooser(it, "ツイートするアプリを選択"));
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, strValue + " " + STOREURL_S);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            activity.startActivity(Intent.createChooser(intent, "ツイートするアプリを選択"));
        }
    }

    //LINEで送る（未インストールなら案内を表示）
    public static void sendLine(String val){
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if(appInstalled(activity, "jp.naver.line.android") == true){
            // Text and URL are joined with a space, then Uri.encode percent-encodes the result so
            // it fits in one path segment. For example, "a b" becomes "a%20b".
            Intent intentLine = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"+Uri.encode(val+" "+STOREURL_S)));
            activity.startActivity(intentLine);
        }else{
            // The toast is posted to the UI thread, so this branch also works when the caller runs
            // on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, "LINEアプリのインストールが必要です", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    //ブラウザで開く
    public static void sendBrowser(String val){
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // The string is parsed as given, and whichever app handles ACTION_VIEW for that URI opens
        // it.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
        activity.startActivity(browser);
    }

    //バイトへ変換
    private static byte[] readFileToByte(String strFilepath) throws Exception{
        // With a one-byte buffer, each read copies a single byte. read returns -1 at end of file,
        // which ends the loop.
        byte byImage[] = new byte[1];
        FileInputStream fisTargetFile = new FileInputStream(strFilepath);
        ByteArrayOutputStream bytArrayOut = new ByteArrayOutputStream();

        //書き込み
        while(fisTargetFile.read(byImage) > 0){
            bytArrayOut.write(byImage);
        }
        //閉じる
        bytArrayOut.close();
        fisTargetFile.close();

        //戻す
        return bytArrayOut.toByteArray();
    }

    //アプリインストールチェック
    public static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The returned info is ignored; only whether the lookup throws matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the package name is not found.
        return false;
    }

    //スクリーンショット保存
    public static void screenshotSave(String strFilepath){
        byte byImg[];
        try {
            byImg = readFileToByte(strFilepath);
        } catch (Exception eRead) {
            Log.d("AppDebug", "ファイル読み込み失敗:" + eRead.getMessage());
            return;
        }

        //保存先のフォルダ作成
        String strFolder = Environment.getExternalStorageDirectory().getPath() + "/orapuri";
        // If the folder cannot be created, the error is logged but saving continues. The write
        // below then fails and is logged.
        File file = new File(strFolder);
        if (file.exists() == false) {
            if (file.mkdir() == false) {
                Log.e("AppDebug", "フォルダ作成エラー");
            }
        }
        //保存名生成
        Calendar calDate = Calendar.getInstance();
        // Fourteen digits down to the second; a second save within the same second gets the same
        // name and replaces that file.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
        // A save at 14:05:09 gives a name ending in 140509.jpg.
        String strName = strFolder + "/" + sdfDate.format(calDate.getTime()) + ".jpg";

        //保存
        try {
            try (FileOutputStream fosOutMyFile = new FileOutputStream(strName)) {
                fosOutMyFile.write(byImg);
            }

            // Inserting the path under DATA makes the media store list the new file.
            ContentValues values = new ContentValues();
            final Activity activity = (Activity) Cocos2dxActivity.getContext();
            ContentResolver contentResolver  = activity.getContentResolver();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, strName);
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }catch(Exception eSave){
            // Both write and insert failures land here. If only the insert failed, the file is
            // already on disk.
            Log.d("AppDebug", "ファイル保存失敗:" + eSave.getMessage());
            return;
        }
    }
}
