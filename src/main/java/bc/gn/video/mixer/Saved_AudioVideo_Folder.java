/*
 * Shows the output-files screen: a banner ad, a toolbar with a back arrow, and two image buttons
 * that open MyVideoList for saved videos or MyAudioList for saved audio. Each tap starts the list
 * activity on top of this one, so backing out of a list returns here.
 */
package bc.gn.video.mixer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Saved_AudioVideo_Folder extends AppCompatActivity {
    ImageView audioButton;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    ImageView videoButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_audiovideo_folder);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272")
                .build();
        adView.loadAd(adRequest);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The custom icon replaces the default navigation arrow; the home-as-up settings below
        // make a tap on it arrive in onOptionsItemSelected as android.R.id.home.
        this.toolbar.setNavigationIcon(R.drawable.ic_back);
        this.toolbar.setTitle(getResources().getString(R.string.OutputFiles));
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.progressDialog = new ProgressDialog(this);
        this.videoButton = (ImageView) findViewById(R.id.button_video);
        this.audioButton = (ImageView) findViewById(R.id.button_audio);
        this.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Saved_AudioVideo_Folder.this.startActivity(new Intent(Saved_AudioVideo_Folder.this, MyVideoList.class));
            }
        });
        this.audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Saved_AudioVideo_Folder.this.startActivity(new Intent(Saved_AudioVideo_Folder.this, MyAudioList.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; both the R.id.action item and the up arrow act as a
        // back press, and every other item is reported handled by returning true without further
        // action.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            default:
                return true;
            case R.id.action:
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }
}
