/*
 * Launcher screen that wires four buttons to one click handler, which picks the screen to start
 * from the clicked view's id.
 */
package bc.gn.video.mixer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import bc.gn.video.mixer.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

/**
 * The launcher: one button for each of the app's four entries.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All four buttons share this activity as their listener, so onClick has to tell them
        // apart by view id.
        findViewById(R.id.video_cutter).setOnClickListener(this);
        findViewById(R.id.extract_audio).setOnClickListener(this);
        findViewById(R.id.my_files).setOnClickListener(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.video_cutter:
                screen = Video_Folder.class;
                break;
            case R.id.extract_audio:
                screen = Video_Folder_3.class;
                break;
            case R.id.my_files:
                screen = Saved_AudioVideo_Folder.class;
                break;
            // Any id not matched above opens the trending-apps screen; among the four registered
            // buttons that is only more_apps.
            default:
                screen = TrendingAppActivity.class;
                break;
        }
        // The intent names the chosen class explicitly, with this activity as its context.
        startActivity(new Intent(this, screen));
    }
}
