/*
 * Entry activity that picks the next screen and then finishes. It reads the ROM file name from the
 * game.json asset and builds the ROM path under external storage into the static GAME_ROM_FILE. It
 * also reads the skip flag that LaunchActivity saves. With skip set it opens the emulator on that
 * path directly; otherwise it opens LaunchActivity, which uses the same static path when the user
 * starts the game.
 */
package com.xxx.mame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.seleuco.mame4droid.MAME4droid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * ROM文件名称, 完整路径格式
     * 由外部存储目录、/MAME4droid/roms/ 和 game.json 中的文件名拼接而成
     */
    public static String GAME_ROM_FILE = "";
    private Boolean mSkipLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences sharedSettings = this.getSharedPreferences(Utils.getAppPackageName(this), MODE_PRIVATE);
        // Defaults to false, so the launch screen shows until the user ticks the checkbox there.
        mSkipLaunch = sharedSettings.getBoolean("skip", false);

        // This must run before either activity is started, because both launch paths read
        // GAME_ROM_FILE.
        initGameRomFile();
        Log.i(TAG, "onCreate romfile:" + GAME_ROM_FILE);

        if( mSkipLaunch ){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GAME_ROM_FILE));
            intent.setClass(MainActivity.this, MAME4droid.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Reads the whole asset into one string, joining lines without separators, which JSON parsing
     * tolerates between tokens. If opening or reading fails, the error is logged and whatever was
     * read so far, possibly nothing, is returned.
     */
    private String getMetaData() throws IOException {
        // 打开 JSON 文件
        String metafile = "game.json";
        AssetManager assetManager = getResources().getAssets();
        InputStream in = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            sb = new StringBuilder();
            in = assetManager.open(metafile);
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    private String getROMFileName() throws IOException {

        String filename = null;
        try {
            String jsondata = getMetaData();
            JSONObject json = new JSONObject(jsondata);
            // optString and optInt return defaults instead of throwing when a key is missing.
            // filesize is only logged.
            filename = json.optString("filename");
            int size = json.optInt("filesize");

            Log.i(TAG, "getROMFileName size:" + size + ", name:" + filename);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return filename;
    }

    private void initGameRomFile() {
        try {
            String filename = getROMFileName();
            // When filename is null, the path keeps its previous value, which on first run is the
            // empty initial string.
            if( filename != null ) {
                GAME_ROM_FILE = Utils.getExternalStorageDir(MainActivity.this) + "/MAME4droid/roms/" + filename;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        Log.i(TAG, "initGameRomFile GAME_ROM_FILE=" + GAME_ROM_FILE);
    }

}
