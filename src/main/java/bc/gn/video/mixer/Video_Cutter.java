/*
 * Activity that lets the user choose a time range of a video taken from the album list, preview
 * it, and export that range as a new MP4 through FfmpegController. onCreate loads the video and
 * builds the RangeSeekBar, and onRangeChanged keeps startMs, endMs and the ffmpeg time strings in
 * step with the slider. Playback is driven by togglePlayback, and Handler runnables poll player
 * positions into the seek bars. A picked audio file gets its own MediaPlayer, and togglePlayback
 * mutes the video's track while that file plays. Export runs through ExportTask, startEncoding and
 * CutCallback, which feeds ffmpeg's output lines into the progress dialog and, on exit code 0,
 * triggers a media scan and opens MyVideoList.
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
import android.widget.Button;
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

public class Video_Cutter extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {


    /**
     * Polls playback every 500 ms on the main thread. It shows the elapsed time and the selection
     * end and moves the main seek bar, so the seek bar's max must be in milliseconds. It also
     * stops preview at the selection end: with endMs 30000, the video pauses on the first tick
     * where the position is 30000 or more.
     */
    private Runnable videoProgressUpdater = new Runnable() {
        @Override
        public void run() {
            maxDurText.setText(formatTimeShort(endMs));
            minDurText.setText(formatTimeShort(videoView.getCurrentPosition()));
            seekBar.setProgress(videoView.getCurrentPosition());
            // Reposted before the early return, so polling never stops on its own. Only
            // onStartTrackingTouch and onDestroy remove it.
            uiHandler.postDelayed(this, 500); // 0.5 seconds
            // endMs is still 0 until onCreate sets it to the video duration, so no automatic pause
            // happens before then.
            if (endMs == 0) return;
            if ((endMs == videoView.getCurrentPosition())
                    || (endMs < videoView.getCurrentPosition())) {
                videoView.pause();
                playButton
                        .setBackgroundResource(R.drawable.ic_play);
            }

        }
    };
    /**
     * Each run calls updateAudioProgress, which posts this same runnable again after one second.
     */
    Runnable audioSyncTask = new Runnable() {
        @Override
        public void run() {
            updateAudioProgress();
        }
    };

    /**
     * Mirrors the audio position onto the audio seek bar every 100 ms, reposting itself. The audio
     * bar's onStartTrackingTouch and onDestroy remove it. It reads audioPlayer directly, so it
     * must only be posted once setupAudioPlayer has created a player.
     */
    private Runnable audioProgressUpdater = new Runnable() {
        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioHandler.postDelayed(this, 100); // 0.1 seconds
        }
    };
    File tempAudioFile;
    RelativeLayout seekLayout;
    Button actionButton;
    RelativeLayout mainLayout;
    LinearLayout linearPanel;
    TextView rangeStartText;
    TextView minDurText;
    TextView maxDurText;
    TextView audioCurrentText;
    RangeSeekBar<Integer> rangeSeekBar;
    ImageButton playButton;
    SeekBar seekBar;
    /**
     * Selection bounds in milliseconds, set from the RangeSeekBar in onRangeChanged and
     * initialised to 0 and the full duration in onCreate.
     */
    int startMs;
    int endMs;
    String fileName;
    /**
     * Last audio position chosen on the audio seek bar. togglePlayback seeks the audio player here
     * whenever playback starts.
     */
    int audioSeekPosition = 0;
    // audio
    boolean audioEnabled = false;
    String audioPath;
    VideoView videoView;
    Handler uiHandler = new Handler();
    Handler audioHandler = new Handler();
    String videoTitle;
    /**
     * Created anew in ExportTask.onPreExecute; stays null until the first export is started.
     */
    FfmpegController mixer = null;
    String videoUri;
    ProgressDialog progressDialog;
    /**
     * Total and encoded time in whole seconds, parsed from ffmpeg output by parseProgressLine.
     */
    int totalDuration;
    int encodedSeconds;
    String currentPath;
    /**
     * ffmpeg-style "HH:MM:SS.mmm" strings passed to reencodeClip as start offset and clip length.
     */
    String durationText;
    String startTimeText;
    String videoName;
    int videoDuration;
    /**
     * Set when the video reaches its end. The next togglePlayback then starts video and audio
     * without seeking the video back to startMs.
     */
    boolean pendingResume = false;
    String sourcePath;
    String outputPath;
    File tempVideoFile;
    String lastPath;
    boolean muted = false;
    RelativeLayout resultLayout;
    String pickedPath;
    /**
     * The MediaPlayer behind videoView, captured in onPrepared. It stays null until the video is
     * prepared, which is why every volume change checks it first.
     */
    MediaPlayer videoPlayer;
    MediaPlayer audioPlayer;
    SeekBar audioSeekBar;
    TextView audioNameText;
    TextView videoNameText;
    android.support.v7.widget.Toolbar toolbar;
    /**
     * Index into AlbumWiseVideos_2.videos taken from the "position" extra; -1 means none was
     * passed and the video setup in onCreate is skipped.
     */
    int albumPosition;
    ExportTask exportTask;
    Handler rangeHandler = new Handler();
    boolean hasRange = false;

    /**
     * Turns the four two-character groups of an ffmpeg time match into whole seconds, rounding up
     * when the fractional group exceeds 50. For "00:01:05.75": 60 + 5 = 65, and 75 > 50 gives 66.
     * A fraction of exactly 50 stays at 65. Throws NumberFormatException if a group is not
     * numeric.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int parseTimeSeconds(Matcher m) {
        int hours = Integer.parseInt(m.group(1));
        int minutes = Integer.parseInt(m.group(2));
        int seconds = Integer.parseInt(m.group(3));
        int total = (int) (TimeUnit.HOURS.toSeconds(hours)
                + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
        int millis = Integer.parseInt(m.group(4));
        if (millis > 50)
            total++;
        return total;
    }

    /**
     * Creates the directory and its parents when absent; returns true whether or not mkdirs
     * succeeded.
     */
    public static boolean ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /**
     * Called for every line of ffmpeg output (through CutCallback.onLine), off the main thread. A
     * "Duration:" line sets totalDuration and a "time=" line sets encodedSeconds. Each "(..)"
     * group matches exactly two characters. The dialog's max comes from the selected range, not
     * the source length: a range of 10000 to 40000 ms gives max 30, so encodedSeconds counts
     * toward the clip length.
     */
    private void parseProgressLine(String line) {
        Pattern durationRegex = Pattern
                .compile("Duration: (..):(..):(..)\\.(..)");
        Matcher m = durationRegex.matcher(line);
        if (m.find()) {
            totalDuration = parseTimeSeconds(m);
        }
        Pattern regex = Pattern.compile("time=(..):(..):(..)\\.(..)");
        m = regex.matcher(line);
        if (m.find()) {
            encodedSeconds = parseTimeSeconds(m);
        }
        // Nothing is shown until a Duration line has been seen. The dialog is touched through
        // runOnUiThread because this runs on the encoding thread.
        if (totalDuration != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMax((endMs - startMs) / 1000);
                    progressDialog.setProgress(encodedSeconds);
                }
            });
        }
    }

    /**
     * Looper.prepare lets Handlers be created on this worker thread. After reencodeClip returns,
     * loop() delivers what is already queued and returns, since the Looper is quit first.
     */
    private void startEncoding() {
        // reencodeClip runs on this new thread, so the caller returns at once; progress and
        // completion arrive only through CutCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Uses the current startTimeText and durationText, so the export covers whatever
                // range onRangeChanged last recorded.
                mixer.reencodeClip(new File(sourcePath), new File(outputPath),
                        new CutCallback(), startTimeText, durationText);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Sets volumes, then toggles play and pause for the video and the separate audio track
     * together. With audio picked and not muted, the video track is set to 0 and the audio to
     * 0.75; otherwise the video plays at 0.75 and the audio at 0. The muted block runs after the
     * first block, so its volumes are the ones that take effect.
     */
    private void togglePlayback() {

        if (audioEnabled) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null)
                audioPlayer.setVolume(0.75f, 0.75f);
        } else {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.75f, 0.75f);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0.0f, 0.0f);

            }

        }

        // Sound toggle --------------------------
        if (muted) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0, 0);
            }

        } else {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.75f, 0.75f);
            }
            if (audioPlayer != null && audioEnabled) {
                audioPlayer.setVolume(0.75f, 0.75f);
                if (videoPlayer != null) {
                    videoPlayer.setVolume(0, 0);
                }
            }
        }

        // Resume after completion: pendingResume is cleared and both players start. Audio is
        // started before it is sought, unlike the normal start path below.
        if (pendingResume) {
            pendingResume = false;
            videoView.start();
            playButton.setBackgroundResource(R.drawable.ic_pause);
            if (audioPlayer != null) {
                audioPlayer.start();
                audioPlayer.seekTo(audioSeekPosition);
            }
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.ic_play);
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        } else {
            // A normal start always restarts from the selection start, so playback from the
            // poller's pause point does not continue mid-range.
            videoView.seekTo(startMs);
            videoView.start();
            playButton.setBackgroundResource(R.drawable.ic_pause);
            if (audioPlayer != null) {
                audioPlayer.seekTo(audioSeekPosition);
                audioPlayer.start();
            }

        }
    }

    /**
     * Formats milliseconds as "HH:MM:SS" for display, dropping the milliseconds and wrapping hours
     * at 24. For 3725000 ms: 1 h, 62 min mod 60 = 2, 3725 s mod 60 = 5, giving "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimeShort(long time) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
        final int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        final int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    /**
     * Receives slider values in milliseconds and updates only the bound that changed. A start
     * change seeks the preview to the new start. An end change seeks one second before the end,
     * clamped at 0: end 5000 seeks to 4000, end 500 seeks to 0. If both change in one call, the
     * end seek runs last and wins.
     */
    @Override
    public void onRangeChanged(RangeSeekBar<?> seekbar, Integer start,
                               Integer end) {
        if (startMs != start) {
            startMs = start;
            videoView.seekTo(startMs);
            rangeStartText.setText(formatTimeShort(start));
        }
        if (endMs != end) {
            endMs = end;
            videoView.seekTo(Math.max(endMs-1000, 0));
            maxDurText.setText(formatTimeShort(end));
        }

        // The secondary progress marks the selection start on the main seek bar, and the primary
        // progress jumps there too.
        seekBar.setSecondaryProgress(start);
        startTimeText = formatTimeMillis(start);
        // ffmpeg receives a start and a length, not an end: start 12000 and end 42500 give
        // "00:00:12.000" and "00:00:30.500".
        durationText = formatTimeMillis(end - (start));
        seekBar.setProgress(start);
    }

    /**
     * Formats milliseconds as "HH:MM:SS.mmm" for ffmpeg, e.g. 65432 becomes "00:01:05.432".
     * Locale.ENGLISH keeps ASCII digits whatever the device locale is.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimeMillis(long time) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(time) % 24;
        final int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        final int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        final int ms = (int) (time % 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d",
                hours, minutes, seconds, ms);

    }

    /**
     * Schedules the first videoProgressUpdater tick; it keeps itself going from then on.
     */
    public void startVideoProgress() {
        uiHandler.postDelayed(videoProgressUpdater, 500);

    }

    /**
     * (Re)creates audioPlayer for audioPath, releasing any previous player first.
     * MediaPlayer.create returns null when the file cannot be prepared; the activity then finishes
     * with a "Corrupted File" toast and the listener below is never installed.
     */
    public void setupAudioPlayer() {
        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        audioNameText = (TextView) findViewById(R.id.nameaudio);
        if (audioPlayer != null) audioPlayer.release();
        audioPlayer = MediaPlayer
                .create(this, Uri.fromFile(new File(audioPath)));
        if (audioPlayer != null)
            audioPlayer.setOnCompletionListener(this);
        else {

            finish();
            Toast.makeText(Video_Cutter.this, "Corrupted File",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Seek bar units are milliseconds, matching getCurrentPosition.
        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Runs for programmatic updates as well as drags. The position is kept in
                        // audioSeekPosition, which togglePlayback uses as the audio start point.
                        audioPlayer.seekTo(progress);
                        audioSeekPosition = progress;
                        audioCurrentText.setText(formatTimeShort(audioPlayer
                                .getCurrentPosition()));

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // remove message Handler from updating progress bar
                        audioHandler.removeCallbacks(audioProgressUpdater);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        startAudioProgress();
                    }
                });
    }

    public void startAudioProgress() {
        audioHandler.postDelayed(audioProgressUpdater, 100);

    }


    /**
     * Shows the audio position and schedules audioSyncTask to call this again in one second;
     * audioPlayer must be non-null.
     */
    public void updateAudioProgress() {
        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioHandler.postDelayed(audioSyncTask, 1000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 10 only stores the returned path in pickedPath; request 20 below installs the
        // result as the background audio track.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {

                pickedPath = data.getStringExtra("path");
            }
        }
        if (requestCode == 20) {

            if (resultCode == RESULT_OK) {
                audioPath = data.getStringExtra("path");
                // Enables the audio track before setupAudioPlayer. The name label is set after it,
                // because setupAudioPlayer is what looks up audioNameText.
                currentPath = audioPath;
                audioEnabled = true;
                linearPanel.setVisibility(View.INVISIBLE);
                setupAudioPlayer();
                // Displays only the file-name part of the path, i.e. the text after the last "/".
                videoName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                audioNameText.setText(videoName);
                resultLayout.setVisibility(View.VISIBLE);
                lastPath = audioPath;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonplay:
                togglePlayback();
                break;
        }
    }

    /**
     * Completion listener for audioPlayer (installed in setupAudioPlayer); video completion has
     * its own listener in onCreate.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {

        Toast.makeText(this, "Finish", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes leftover temp.mp4 and audio_temp.mp3 from the temp folder under external
        // storage. A fresh dialog is built again for each export.
        progressDialog = new ProgressDialog(this);
        File tempDirectory = new File(Environment.getExternalStorageDirectory()
                + "/AudioVideoMixer/temp");
        // have the object build the directory structure, if needed.
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
        tempVideoFile = new File(Environment.getExternalStorageDirectory()
                + "/AudioVideoMixer/temp" + File.separator + "temp.mp4");
        if (tempVideoFile.exists()) {

            tempVideoFile.delete();
        }
        tempAudioFile = new File(Environment.getExternalStorageDirectory()
                + "/AudioVideoMixer/temp" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists()) {

            tempAudioFile.delete();
        }
        String outputDir = Environment.getExternalStorageDirectory()
                + "/AudioVideoMixer";
        ensureDirectory(outputDir);
        // Seconds since the epoch, appended to the output name so repeated exports of the same
        // video get distinct files.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        albumPosition = getIntent().getIntExtra("position", -1);

        setContentView(R.layout.activity_video_cutter);

        actionButton = (Button) findViewById(R.id.button);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
        // Both fields are bound to the same view id, so they refer to the same layout.
        mainLayout = (RelativeLayout) findViewById(R.id.las);
        resultLayout = (RelativeLayout) findViewById(R.id.las);
        linearPanel = (LinearLayout) findViewById(R.id.linear);
        videoView = (VideoView) findViewById(R.id.videoView1);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        playButton = (ImageButton) findViewById(R.id.buttonplay);
        minDurText = (TextView) findViewById(R.id.min_dur);
        maxDurText = (TextView) findViewById(R.id.max_dur);
        rangeStartText = (TextView) findViewById(R.id.min_dur1);
        videoNameText = (TextView) findViewById(R.id.tvvideoname);
        audioCurrentText = (TextView) findViewById(R.id.audiocurrentduration);
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.VideoCutter));
        setSupportActionBar(toolbar);
        // Toolbar elements
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // All video setup depends on a valid position and the static AlbumWiseVideos_2.videos
        // list; otherwise the screen stays unbound and most fields remain null.
        if (albumPosition != -1) {
            if (AlbumWiseVideos_2.videos != null) {
                videoDuration = (int) AlbumWiseVideos_2.videos.get(albumPosition).getDuration();
                videoUri = AlbumWiseVideos_2.videos.get(albumPosition).getPath();
                videoTitle = AlbumWiseVideos_2.videos.get(albumPosition).getName();
                videoNameText.setText(videoTitle);
                // Output name is title plus timestamp, e.g. title "clip" and ts "1700000000" give
                // ".../AudioVideoMixer/clip1700000000.mp4".
                outputPath = outputDir + File.separator + videoTitle + ts + ".mp4";
                String[] parts = AlbumWiseVideos_2.videos.get(albumPosition).getFilePath().split("\\/");
                fileName = parts[parts.length - 1];
                //Video player settings ----------------------------


                videoView.setVideoPath(videoUri);
                // start followed at once by pause; the button shows the play icon whenever the
                // view reports it is not playing.
                videoView.start();
                videoView.pause();
                if (!videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(
                            R.drawable.ic_play));
                }
                videoView
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoPlayer = mp;
                            }
                        });
                // The same path later goes to reencodeClip as the ffmpeg input file.
                sourcePath = videoUri;

                videoView
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playButton
                                        .setBackgroundResource(R.drawable.ic_play);
                                if (audioPlayer != null) {
                                    audioPlayer.pause();
                                }
                                // Marks the next play press as a resume; the audio track is paused
                                // so both stop together.
                                pendingResume = true;
                            }
                        });
                playButton.setOnClickListener(this);
                seekBar.setProgress(0);
                // The seek bar is in milliseconds, so it matches the poller's getCurrentPosition
                // values; the duration comes from the album entry.
                seekBar.setMax(videoDuration);
                startVideoProgress();
                seekBar.setOnSeekBarChangeListener(this);


                // The range slider spans 0 to the full duration in milliseconds. endMs starts at
                // that duration, so by default the whole video is selected.
                rangeSeekBar = new RangeSeekBar<Integer>(0,
                        videoDuration, this);

                seekLayout.addView(rangeSeekBar);


                rangeSeekBar.setOnRangeSeekBarChangeListener(this);

                endMs = videoDuration;
                startMs = 0;
                minDurText.setText("00:00:00");
                maxDurText
                        .setText(formatTimeShort(videoDuration));
                rangeStartText.setText("00:00:00");
                startTimeText = "00:00:00";
                // Matches the initial full-length selection, so an export without touching the
                // slider covers the whole video.
                durationText = formatTimeMillis(videoDuration);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops both pollers before the player is released, so no queued tick reads a released
        // MediaPlayer.
        uiHandler.removeCallbacks(videoProgressUpdater);
        audioHandler.removeCallbacks(audioProgressUpdater);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            // Export action: a playing preview is paused first through togglePlayback (the
            // isPlaying branch), then a new ExportTask starts.
            case R.id.action:
                if (videoView.isPlaying()) {

                    togglePlayback();

                }
                exportTask = new ExportTask();
                exportTask.execute(new String[0]);
                break;


        }
        return true;
    }

    /**
     * Pauses the audio track; the video is paused only inside the check for playing audio.
     */
    @Override
    protected void onPause() {


        super.onPause();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }


    }

    /**
     * Dragging the main seek bar does not seek the video; only the range slider moves playback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playButton.setBackground(getResources().getDrawable(
                R.drawable.ic_play));


    }


    /**
     * Stops the poller so it does not overwrite the seek bar while the user drags;
     * onStopTrackingTouch resumes it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        uiHandler.removeCallbacks(videoProgressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startVideoProgress();


    }

    /**
     * Receives ffmpeg events from the worker thread started in startEncoding. onLine forwards
     * progress text, onExit handles success and onComplete handles failure.
     */
    private class CutCallback implements FfmpegEvents.FfmpegListener {

        @Override
        public void onExit(int code) {
            // Only exit code 0 leads to the scan and the move to MyVideoList; any other code does
            // nothing here.
            if (code == 0) {

                if (Video_Cutter.this != null) {
                    // JELLY_BEAN_MR2 is API 18 and KITKAT is 19, so API 19 and up send a file scan
                    // intent and API 18 and below send a media-mounted broadcast; exactly one of
                    // the two is sent.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                        Video_Cutter.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(outputPath))));
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        Video_Cutter.this
                                .sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED, Uri
                                        .parse("file://"
                                                + Environment
                                                .getExternalStorageDirectory())));
                    }
                    // After the scan finishes, the dialog is dismissed, the album activity and
                    // this one are finished, and MyVideoList is opened on the UI thread.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{outputPath.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    progressDialog.dismiss();
                                    Video_Cutter.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(
                                                    Video_Cutter.this,
                                                    MyVideoList.class);
                                            if (AlbumWiseVideos_2.activity != null)
                                                AlbumWiseVideos_2.activity.finish();
                                            finish();
                                            startActivity(intent);

                                        }
                                    });

                                }

                            });

                }


            }
        }

        @Override
        public void onLine(String outLine) {
            parseProgressLine(outLine);
        }

        @Override
        public void onComplete(boolean success) {
            // A failed run only dismisses the dialog; the partial output file is left in place.
            if (!success) {
                if (Video_Cutter.this != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Wraps the export: onPreExecute prepares the controller and dialog on the UI thread.
     * doInBackground only launches the encoding thread and returns, so onPostExecute runs long
     * before ffmpeg finishes.
     */
    private class ExportTask extends AsyncTask<String, String, String> {

        protected String runEncoding(String... params) {
            startEncoding();
            return null;
        }

        /**
         * Does no work beyond AsyncTask's default onPostExecute; completion is handled in
         * CutCallback.
         */
        protected void onResult(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(String... params) {
            return runEncoding(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // On IOException the trace is printed and mixer keeps the value it had before this
                // call.
                mixer = new FfmpegController(Video_Cutter.this);
            } catch (IOException e) {

                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(Video_Cutter.this);
            progressDialog
                    .setMessage("Please wait while progressing...");
            // Horizontal style, so parseProgressLine's setMax and setProgress show as a seconds
            // bar; not cancelable, so the Cancel button is the only way out.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    // Cancel kills the running ffmpeg process if there is one and deletes whatever
                    // output has been written so far.
                    if (mixer.ffmpegProcess != null)
                        mixer.ffmpegProcess.destroy();
                    if (new File(outputPath).exists())
                        new File(outputPath).delete();
                }
            });
            progressDialog.show();

        }

    }
}
