/*
 * Previews a video picked from an album list, lets the user mark a time range on a range slider,
 * and extracts that range's audio to an .aac file through an ffmpeg controller. onCreate looks up
 * the video in AlbumWiseVideos_3.videos by the "position" extra and wires the VideoView, the main
 * seek bar and a RangeSeekBar. onRangeChanged keeps rangeStart/rangeEnd and their text forms in
 * step, and those texts become the start and length handed to ffmpeg. The toolbar action runs
 * ExtractTask, which creates the controller and progress dialog on the UI thread and then starts a
 * worker thread. ffmpeg output lines reach parseFfmpegOutput through ExtractCallback to drive the
 * dialog, and a zero exit code leads to a media scan and a switch to MyAudioList.
 */
package bc.gn.video.mixer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for play button clicks, main seek bar touches, range slider
 * changes and audio track completion.
 */
public class ExtractAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    /**
     * seekLayout hosts the RangeSeekBar, which onCreate builds in code rather than inflating from
     * the layout.
     */
    RelativeLayout seekLayout,
            controlsLayout,
            resultContainer;
    LinearLayout linearLayout;
    Toolbar toolbar;
    ExtractTask extractTask;
    /**
     * Index into AlbumWiseVideos_3.videos taken from the "position" extra. The default of -1 makes
     * onCreate skip every video, slider and player setup step.
     */
    int albumPosition;
    ImageButton playButton;
    SeekBar seekBar;
    RangeSeekBar<Integer> rangeBar;

    SeekBar audioSeekBar;
    String inputVideo, sourceFileName;
    String savedPath;
    String displayName;
    VideoView videoView;
    /**
     * Milliseconds, as formatTime and the seek bar maximum treat it.
     */
    int videoDuration;
    String videoPath, selectedPath, videoName, currentPath;

    TextView minDurView,
            currentTimeView,
            maxDurView,
            startDurView,
            audioNameView, videoNameView;

    /**
     * Selected range in milliseconds. rangeEnd stays 0 until onCreate sets it, and the progress
     * task skips its stop check while it is 0.
     */
    int rangeStart, rangeEnd;



    MediaPlayer videoPlayer, audioPlayer;


    /**
     * audio extractor instance
     */
    bc.gn.video.mixer.FfmpegController audioExtractor;

    /**
     * Set once an audio file comes back with request code 20. It decides which player onClick
     * makes audible.
     */
    boolean audioSelected = false;
    ProgressDialog progressDialog;
    /**
     * Whole seconds parsed from ffmpeg's "Duration:" and "time=" lines. A zero ffmpegDuration
     * keeps the progress dialog from being updated.
     */
    int ffmpegDuration, ffmpegTime;
    /**
     * Built in onCreate from the output folder, the video name, epoch seconds and ".aac". Cancel
     * deletes whatever ffmpeg has written there so far.
     */
    String outputPath;
    /**
     * Start offset and range length in "HH:mm:ss.SSS" form, as passed to extractAudio. They
     * default to zero and to the full video length.
     */
    String rangeStartText, rangeLengthText;
    String inputPath;

    /**
     * doInBackground only starts another thread and returns at once, so onPostExecute runs while
     * ffmpeg is still working. The dialog is closed by the callbacks or by Cancel instead.
     */
    private class ExtractTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            runExtraction();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The controller is built on the UI thread before doInBackground runs, so
                // runExtraction sees it. If the constructor throws, audioExtractor keeps its
                // previous value.
                audioExtractor = new bc.gn.video.mixer.FfmpegController(ExtractAudio.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(ExtractAudio.this);
            progressDialog.setMessage("Please wait while progressing...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancel kills the running ffmpeg process, if there is one, and removes the partial
            // output file.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    progressDialog.dismiss();
                    if (audioExtractor.ffmpegProcess != null)
                        audioExtractor.ffmpegProcess.destroy();
                    if (new File(outputPath).exists()) {
                        new File(outputPath).delete();
                    }


                }
            });
            progressDialog.show();
        }
    }
    /**
     * Fixed paths under AudioVideoMixer/temp. Any file already at either path is deleted each time
     * onCreate runs.
     */
    File tempVideoFile, tempAudioFile;
    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        File tempDirectory = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixer/temp");
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
        tempVideoFile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixer/temp" + File.separator + "temp.mp4");
        if (tempVideoFile.exists())
            tempVideoFile.delete();

        tempAudioFile = new File(Environment.getExternalStorageDirectory() + "/AudioVideoMixer/temp" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists())
            tempAudioFile.delete();

        String outputFolder = Environment.getExternalStorageDirectory()+"/AudioVideoMixer";
        ensureDirectory(outputFolder);
        // Epoch seconds are appended to the output name, so two extractions of the same video made
        // in different seconds get different files.
        long epochSeconds = System.currentTimeMillis() / 1000;

        String timestamp = Long.toString(epochSeconds);
        albumPosition = getIntent().getIntExtra("position", -1);
        setContentView(R.layout.activity_extrect_audio);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("DB0B5930835FADBF184F5323F9B3AEDB")
                .build();
        mAdView.loadAd(adRequest);

        resultContainer = (RelativeLayout)findViewById(R.id.las);
        controlsLayout = (RelativeLayout)findViewById(R.id.las);
        linearLayout = (LinearLayout)findViewById(R.id.linear);
        videoView = (VideoView) findViewById(R.id.videoView1);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekLayout = (RelativeLayout)findViewById(R.id.seeklayout_new);
        playButton = (ImageButton) findViewById(R.id.buttonplay);
        minDurView = (TextView) findViewById(R.id.min_dur);
        maxDurView = (TextView) findViewById(R.id.max_dur);
        startDurView = (TextView) findViewById(R.id.min_dur1);
        videoNameView = (TextView) findViewById(R.id.tvvideoname);
        currentTimeView = (TextView) findViewById(R.id.audiocurrentduration);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.ExtractAudio));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (albumPosition != -1) {
            if (AlbumWiseVideos_3.videos != null) {
                videoDuration = (int) AlbumWiseVideos_3.videos.get(albumPosition).getDuration();
                videoPath = AlbumWiseVideos_3.videos.get(albumPosition).getPath();
                videoName = AlbumWiseVideos_3.videos.get(albumPosition).getName();
                videoNameView.setText(videoName);
                outputPath =  outputFolder+ File.separator + videoName + timestamp + ".aac";
                // Splitting on "/" and taking the last piece leaves the bare file name of the
                // album entry.
                String[] split2 = AlbumWiseVideos_3.videos.get(albumPosition).getFilePath().split("\\/");
                sourceFileName = split2[split2.length - 1];
                // Starting and then pausing at once leaves the view loaded but stopped, and the
                // play button shows the play icon.
                videoView.setVideoPath(videoPath);
                videoView.start();

                videoView.pause();
                if (!videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
                // videoPlayer is only available after preparation. Until then the volume calls in
                // onClick are skipped by their null checks.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        videoPlayer = player;
                    }
                });
                inputVideo = videoPath;
                // videoCompleted tells the next tap on the play button to restart from rangeStart.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        videoCompleted = true;
                    }
                });

                playButton.setOnClickListener(this);

                seekBar.setProgress(0);
                seekBar.setMax(videoDuration);
                startVideoProgress();


                seekBar.setOnSeekBarChangeListener(this);
                // The slider spans 0 to videoDuration milliseconds, the same scale as the main
                // seek bar.
                rangeBar = new RangeSeekBar<>(0, videoDuration, ExtractAudio.this);

                seekLayout.addView(rangeBar);

                rangeBar.setOnRangeSeekBarChangeListener(this);

                rangeEnd = videoDuration;
                rangeStart = 0;
                minDurView.setText("00:00:00");
                maxDurView.setText(formatTime(videoDuration));
                startDurView.setText("00:00:00");
                rangeStartText = "00:00:00";
                // Until the slider is moved, the length text covers the whole video, so extraction
                // takes all of its audio.
                rangeLengthText = formatTimeMillis(videoDuration);
            }
        }

    }

    int audioSeekPos = 0;
    @Override
    public void onClick(View v) {
        // After both volume blocks, the end result is: if muted, both players are silent;
        // otherwise, with an audio player and audioSelected, audio plays at 0.75 and video is
        // silent; in every other case video plays at 0.75.
        switch (v.getId()) {
            case R.id.buttonplay:
                if (audioSelected)
                {
                    if (videoPlayer != null) videoPlayer.setVolume(0, 0);
                    if(audioPlayer != null)audioPlayer.setVolume(0.75f, 0.75f);

                }
                else {
                    if (videoPlayer != null) videoPlayer.setVolume(0.75f, 0.75f);
                    if(audioPlayer != null)audioPlayer.setVolume(0f, 0f);
                }
                if (muted) {
                    if (videoPlayer != null) videoPlayer.setVolume(0, 0);
                    if (audioPlayer != null) audioPlayer.setVolume(0, 0);
                } else {
                    if (videoPlayer != null) videoPlayer.setVolume(0.75f, 0.75f);
                    if (audioPlayer != null && audioSelected) {
                        audioPlayer.setVolume(0.75f, 0.75f);
                        if (videoPlayer != null) videoPlayer.setVolume(0,0);
                    }
                }

                // There are three cases: after completion or when stopped, playback restarts at
                // rangeStart; while playing, it pauses and rewinds to rangeStart. The audio track
                // follows only if it exists.
                if (videoCompleted) {
                    videoCompleted = false;
                    videoView.start();
                    videoView.seekTo(rangeStart); // where to start video relative to slider start point
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    if(audioPlayer == null) return;
                    audioPlayer.start();
                } else if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView.seekTo(rangeStart); // where to start video relative to slider start point
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    if(audioPlayer == null) return;
                    audioPlayer.pause();
                } else {
                    videoView.start();
                    videoView.seekTo(rangeStart);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    if(audioPlayer == null) return;
                    audioPlayer.start();
                }
                // This line is only reached with a non-null audioPlayer, because of the early
                // returns. It puts the track back at the last position chosen on the audio seek
                // bar.
                audioPlayer.seekTo(audioSeekPos);
                break;
            default:
                break;
        }
    }

    boolean videoCompleted = false;
    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(this, "Finish", Toast.LENGTH_SHORT).show();
    }
    boolean muted = false;
    Handler videoHandler = new Handler();
    Handler audioHandler = new Handler();
    /**
     * Runs every 100 ms on the main thread to move the seek bar and the time labels. It pauses the
     * video once the position reaches or passes rangeEnd. For example, with rangeEnd 5000 and
     * position 5040 it pauses, and the next play tap seeks back to rangeStart.
     */
    private Runnable videoProgressTask = new Runnable() {
        @Override
        public void run() {
            int cur = videoView.getCurrentPosition();

            // maxDurView shows the end of the range, and minDurView shows the current position.
            maxDurView.setText(formatTime(rangeEnd));
            minDurView.setText(formatTime(cur));

            seekBar.setProgress(cur);
            // The task posts itself again before the range check, so polling goes on after the
            // video pauses.
            videoHandler.postDelayed(this, 100);
            // runs again every 100 milliseconds
            if (rangeEnd == 0) {
                return;
            }
            if (rangeEnd == videoView.getCurrentPosition() ||
                    (rangeEnd < videoView
                            .getCurrentPosition())) {
                videoView.pause();
            }
        }
    };

    /**
     * A 100 ms chain that mirrors the audio position on its seek bar. It is posted when a drag on
     * the audio seek bar ends.
     */
    private Runnable audioProgressTask = new Runnable() {
        @Override
        public void run() {
            int cur = audioPlayer.getCurrentPosition();
            audioSeekBar.setProgress(cur);
            audioHandler.postDelayed(this, 100);
        }
    };


    public void startVideoProgress() {

        // The first tick comes 100 ms later, and each tick then posts the next one.
        videoHandler.postDelayed(videoProgressTask, 100);
    }

    public void scheduleVideoProgress() {

        videoHandler.postDelayed(videoProgressTask, 100);
    }


    Runnable audioPollTask = new Runnable() {
        @Override
        public void run() {
            updateAudioProgress();
        }
    };

    /**
     * Updates the audio seek bar and reposts audioPollTask after 1000 ms, so once it is called it
     * repeats every second.
     */
    public void updateAudioProgress() {

        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioHandler.postDelayed(audioPollTask, 1000);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 only stores the returned path. Request code 20 loads it as the audio
        // track and reveals the audio controls.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            selectedPath = data.getStringExtra("path");
        }

        if (requestCode == 20 && resultCode == RESULT_OK) {


            inputPath = data.getStringExtra("path");
            currentPath = inputPath;
            audioSelected = true;
            linearLayout.setVisibility(View.INVISIBLE);
            setupAudioPlayer();


            // Keeps the text after the last "/", so "/sdcard/Music/a.mp3" becomes "a.mp3".
            displayName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
            audioNameView.setText(displayName);
            controlsLayout.setVisibility(View.VISIBLE);
            savedPath = inputPath;


        }
    }
    /**
     * Looks up the audio views only when a track is chosen, then builds a player for inputPath and
     * links the audio seek bar to it. It must run before audioSeekBar or audioNameView are used.
     */
    public void setupAudioPlayer() {
        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        audioNameView = (TextView) findViewById(R.id.nameaudio);

        // MediaPlayer.create returns null when the file cannot be opened. The screen is then
        // closed with a "Corrupted File" message. A track picked before is released first.
        if (audioPlayer != null) audioPlayer.release();
        audioPlayer = MediaPlayer.create(this, Uri.fromFile(new
                File(inputPath)));
        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(this);

        } else {
            finish();
            Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
            return;
        }

        // The audio seek bar uses the track length in milliseconds, the same unit as seekTo.
        audioSeekBar.setMax(audioPlayer.getDuration());

        // Every progress change seeks the audio player and records the position in audioSeekPos,
        // which onClick reapplies after play or pause.
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioPlayer.seekTo(progress);
                audioSeekPos = progress;
                currentTimeView.setText(formatTime(audioPlayer.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so the 100 ms task does not move it
                // under the user's finger.
                audioHandler.removeCallbacks(audioProgressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                audioHandler.postDelayed(audioProgressTask, 100);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action:
                // The preview is paused before extraction starts. Each tap creates and runs a new
                // ExtractTask.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                extractTask = new ExtractTask();
                extractTask.execute();

                break;
        }
        // Every item is reported as handled, including ones that neither case matches.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnables stops them from touching views or the released player
        // after destruction.
        videoHandler.removeCallbacks(videoProgressTask);
        audioHandler.removeCallbacks(audioProgressTask);
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
            audioPlayer.release();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // When an audio track is playing, both it and the video are paused as the screen leaves
        // the foreground.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
    /**
     * Dragging the main seek bar stops the progress task, and releasing it restarts the task.
     * onProgressChanged is empty, so dragging does not seek the video.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        videoHandler.removeCallbacks(videoProgressTask);


    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


        startVideoProgress();


    }


    /**
     * Creates the directory, along with any missing parents, when it does not exist.
     */
    public static boolean ensureDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists())
            directory.mkdirs();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int parseDuration(Matcher m) {
        int hrs = (int) TimeUnit.HOURS.toSeconds(Integer.parseInt(m.group(1)));
        int min = (int) TimeUnit.MINUTES.toSeconds(Integer.parseInt(m.group(2)));
        int sec = Integer.parseInt(m.group(3));
        int ms = Integer.parseInt(m.group(4));
        int totalsec = hrs + min + sec;
        if (ms > 50) {
            totalsec = totalsec + 1;
        }
        return totalsec;
    }

    /**
     * Called once per ffmpeg output line. The "Duration:" header and the "time=" progress lines
     * can appear on different lines, and each field keeps its last parsed value.
     */
    private void parseFfmpegOutput(String output) {
        Pattern p = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
        Matcher m = p.matcher(output);
        if (m.find()) {
            ffmpegDuration = parseDuration(m);
        }
        Pattern timePattern = Pattern.compile("time=(..):(..):(..)\\.(..)");
        Matcher timeMatcher = timePattern.matcher(output);
        if (timeMatcher.find()) {
            ffmpegTime = parseDuration(timeMatcher);
        }
        if (ffmpegDuration != 0) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog maximum is the range length in seconds, and its progress is
                    // ffmpeg's time. For example, a range of 10000 to 40000 gives a maximum of 30,
                    // and "time=00:00:12.40" sets the progress to 12. The update is posted to the
                    // UI thread because the dialog is a view.
                    progressDialog.setMax((rangeEnd - rangeStart) / 1000);
                    progressDialog.setProgress(ffmpegTime);
                }
            });
        }
    }

    /**
     * Extraction runs on its own thread rather than in the AsyncTask worker. Looper.prepare() lets
     * code running here create Handlers, and Looper.loop() delivers their queued messages after
     * extractAudio returns; the Looper is quit first, so the thread then ends.
     */
    private void runExtraction() {
        Thread doFinalExtraction = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();

                // Passes the source video, the target .aac file, the callback, and the start and
                // length texts from the range slider.
                audioExtractor.extractAudio(
                        new File(inputVideo),
                        new File(outputPath),

                        new ExtractCallback(), rangeStartText, rangeLengthText);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });
        doFinalExtraction.start();
    }

    /**
     * Receives ffmpeg events. onLine feeds progress parsing, onComplete reports failure, and
     * onExit with status 0 finishes the job.
     */
    private class ExtractCallback implements FfmpegEvents.FfmpegListener {

        @Override
        public void onComplete(boolean success) {
            if (success || ExtractAudio.this == null) {

            } else {
                // On failure the user sees a toast and the progress dialog closes. Nothing happens
                // here on success, because onExit handles that path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExtractAudio.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
                progressDialog.dismiss();
            }
        }

        @Override
        public void onExit(int statusCode) {
            // Only exit code 0 is acted on. Any other code leaves the dialog to onComplete or to
            // Cancel.
            if (statusCode == 0) {
                if (ExtractAudio.this == null)
                    return;

                // The broadcast used depends on the SDK level: the scan-file intent above Jelly
                // Bean MR2, and the media-mounted intent below KitKat. scanFile runs in every
                // case.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The dialog closes only after the scan finishes, so the new file
                                // is indexed before the audio list opens.
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent iMyFiles = new Intent(ExtractAudio.this, MyAudioList.class);
                                        // The album and folder screens are closed along with this
                                        // one, and then MyAudioList is opened.
                                        Video_Folder_3.currentActivity.finish();
                                        AlbumWiseVideos_3.activity.finish();
                                        finish();

                                        startActivity(iMyFiles);
                                    }
                                });
                            }
                        });

            }
        }

        @Override
        public void onLine(String line) {
            // Each raw output line goes to parseFfmpegOutput.
            parseFfmpegOutput(line);
        }

    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void onRangeChanged(RangeSeekBar<?> bar, Integer start, Integer end) {
        // Moving the start seeks the preview to it. Moving the end seeks one second before it,
        // clamped at 0, so an end of 500 seeks to 0.
        if (rangeStart != start) {
            videoView.seekTo(start);
            startDurView.setText(formatTime(start));

        }

        if (rangeEnd != end) {
            videoView.seekTo(Math.max(end - 1000, 0));
        }

        // These are stored after the comparisons above, which need the old values to tell which
        // thumb moved.
        rangeStart = start;
        rangeEnd = end;
        seekBar.setSecondaryProgress(start);

        // Both texts are what extractAudio receives. For example, start 10000 and end 40000 give
        // "00:00:10.000" and "00:00:30.000".
        rangeStartText = formatTimeMillis(start);

        rangeLengthText = formatTimeMillis(end - start);
        // The main seek bar jumps to the new start, and its secondary progress marks that start as
        // well.
        seekBar.setProgress(start);

    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimeMillis(long millis) {
        int mill = (int) (millis % 1000);
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, mill);
    }


}
