/*
 * Shows a launch screen that starts the emulator with MainActivity's ROM path on the first key
 * press or touch, then closes itself. A checkbox stores a skip flag in shared preferences named
 * after the app package. MainActivity reads that flag on its next start to bypass this screen.
 */
package com.xxx.mame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.seleuco.mame4droid.MAME4droid;
import com.xxx.mame.game.R;

public class LaunchActivity extends Activity {
    /**
     * start() is called from every key event and from every touch. This flag makes sure the
     * emulator is launched only once.
     */
    private boolean mIsLaunch = false;
    private SharedPreferences mSharedSettings = null;
    private FrameLayout mRootLayout = null;
    private CheckBox mSkipCheckBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.drawable.launch_bg);
        mRootLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_launch, null);
        setContentView(mRootLayout);
        mRootLayout.setOnTouchListener(mOnRootLayoutTouchListener);
        // Uses the same preferences file and "skip" key that MainActivity reads at startup.
        mSharedSettings = this.getSharedPreferences(Utils.getAppPackageName(this), MODE_PRIVATE);
        mSkipCheckBox = this.findViewById(R.id.checkbox_skip);
        mSkipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ){
                    SharedPreferences.Editor editor = mSharedSettings.edit();
                    editor.putBoolean("skip",true);
                    // commit() writes synchronously, so the flag is stored before a later launch
                    // can finish this activity.
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = mSharedSettings.edit();
                    editor.putBoolean("skip",false);
                    editor.commit();
                }
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event, down or up, triggers the launch, and the event is still passed on to the
        // default handling.
        start();
        return super.dispatchKeyEvent(event);
    }

    private View.OnTouchListener mOnRootLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if( v.getId() != R.id.checkbox_skip){
                start();
            }
            // Returning false leaves the touch unconsumed.
            return false;
        }
    };
    private void start(){
        // MainActivity fills GAME_ROM_FILE before it opens this screen. The emulator receives the
        // path as ACTION_VIEW data.
        String romfile = MainActivity.GAME_ROM_FILE;
        if( !mIsLaunch ){
            mIsLaunch = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(romfile));
            intent.setClass(LaunchActivity.this, MAME4droid.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish() removes this screen, so pressing back from the emulator does not return to
            // it.
            finish();
        }

    }
}
