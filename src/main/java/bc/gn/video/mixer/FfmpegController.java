/*
 * Builds ffmpeg command lines for trimming, merging, concatenating and extracting media, and runs
 * the ffmpeg binary in the app's files directory as a child process. Each builder method assembles
 * an argument list that starts with ffmpegPath and passes it to executeCommand, which runs chmod
 * on the binary and then calls runFfmpeg. runFfmpeg starts the process with binDir as working
 * directory and the app's native library directory on LD_LIBRARY_PATH. It drains stdout and stderr
 * on two ProcessStreamReader threads that forward each line to the listener, and it blocks until
 * the process exits. The constructor must run first, because it sets the static context and the
 * paths that runFfmpeg depends on.
 */
package bc.gn.video.mixer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller for FFMPeg binary.
 */
public class FfmpegController {

    /**
     * Replaced by a new builder on every runFfmpeg call.
     */
    ProcessBuilder processBuilder;
    /**
     * Set to the running ffmpeg process during runFfmpeg and destroyed in its finally block; it
     * stays null when the process fails to start.
     */
    public Process ffmpegProcess;
    /**
     * The chmod process from the latest changePermissions call, which is waited on before that
     * call returns.
     */
    Process chmodProcess;
    /**
     * Working directory for ffmpeg, so relative paths in a command resolve against the app-private
     * "bin" directory.
     */
    public File binDir;
    /**
     * Absolute path of the ffmpeg binary; every command list starts with it, and changePermissions
     * targets it.
     */
    public String ffmpegPath;
    File ffmpegFile;
    /**
     * Reader for ffmpeg's standard output from the latest run; the stderr reader exists only as a
     * local in runFfmpeg.
     */
    ProcessStreamReader outputReader;
    /**
     * Static, so each new controller overwrites it for all instances; runFfmpeg reads the native
     * library directory from it.
     */
    private static Context appContext;

    /**
     * Default constructor
     *
     * @param context This application context.
     */
    public FfmpegController(Context context) throws IOException {
        appContext = context;
        // getDir already creates the "users" directory when it is absent, so the mkdirs branch
        // acts only if the directory is missing afterwards.
        File f = appContext.getDir("users", Context.MODE_PRIVATE);
        if (!f.exists()) {
            f.mkdirs();
        }
        // If no binary exists at files/ffmpeg, processBuilder.start throws and runFfmpeg reports
        // onComplete(false) without calling onExit.
        ffmpegFile = new File(appContext.getFilesDir() + File.separator + "ffmpeg");

        ffmpegPath = ffmpegFile.getAbsolutePath();
        binDir = context.getDir("bin", Context.MODE_PRIVATE);
    }

    //VIDEO ONLY
    public void trimVideoOnly(File video, File out, FfmpegEvents.FfmpegListener ffmpegListener, String start, String end) {
        // -ss follows -i, so the seek applies to the output. end goes to -t, so it is a length:
        // start "5" and end "10" keep seconds 5 to 15. -an drops the audio, and the video stream
        // is copied, not re-encoded.
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-codec");
        cmd.add("copy");
        cmd.add("-t");
        cmd.add(end);
        cmd.add("-an");
        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }
    /**
     * Execute FFMPEG binary with provided command arguments.
     *
     * @param cmd             -> command map
     * @param ffmpegListener: -> FFMPEG Event listener
     */
    public void executeCommand(List<String> cmd, FfmpegEvents.FfmpegListener ffmpegListener) {
        // Runs chmod 755 on the binary before every command and waits for it.
        changePermissions(ffmpegPath, "755");
        // Blocks the calling thread until ffmpeg exits, because runFfmpeg waits for the process.
        // The chmod outcome is not checked, so a failed chmod only shows up as a start failure.
        runFfmpeg(cmd, ffmpegListener);

    }
    /**
     * Each -ss/-t pair comes before its own -i, so it trims only that input: the video from
     * videoStart for videoDuration, and the audio from audioStart for audioDuration. -map keeps
     * only the first video stream of input 0 and the first audio stream of input 1, and both are
     * copied. -shortest ends the output when the shorter of the two ends.
     */
    public void mergeAudioVideo(File video, String audio, File out, FfmpegEvents.FfmpegListener ffmpegListener,String videoStart,String videoDuration,String audioStart,String audioDuration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-ss");
        cmd.add(videoStart);
        cmd.add("-t");
        cmd.add(videoDuration);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-ss");
        cmd.add(audioStart);
        cmd.add("-t");
        cmd.add(audioDuration);
        cmd.add("-i");
        cmd.add(audio);
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("1:a:0");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("copy");
        // -strict experimental lets ffmpeg accept encoders and decoders it marks as experimental.
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-shortest");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }
    /**
     * Returns ffmpeg's exit code. The listener receives onLine for each output line, then onExit
     * with the code, then onComplete(true). On any exception, including an interrupted wait,
     * onExit is skipped, onComplete(false) follows, and 1 is returned. The reader threads are not
     * joined, so some onLine calls can still arrive after onExit or onComplete.
     */
    @SuppressLint("NewApi")
    public int runFfmpeg(List<String> cmd, FfmpegEvents.FfmpegListener ffmpegListener) {
        int exitCode = 1;
        boolean completed = true;

        processBuilder = new ProcessBuilder();

        Map<String, String> env = processBuilder.environment();
        String nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        // Lets the ffmpeg binary find shared libraries that are packaged in the app's native
        // library directory.
        env.put("LD_LIBRARY_PATH", nativeLibraryDir);
        processBuilder.directory(binDir);
        processBuilder.command(cmd);

        // Reset before start, so the finally block does not destroy a process left over from an
        // earlier run when start throws.
        ffmpegProcess = null;
        try {
            // ffmpeg writes its log to stderr. Both pipes must be drained, because a full pipe
            // buffer would block ffmpeg and waitFor would never return.
            ffmpegProcess = processBuilder.start();
            // any error message?
            ProcessStreamReader errorStreamReader = new ProcessStreamReader(ffmpegProcess.getErrorStream(), "ERROR", ffmpegListener);

            // any output?
            outputReader = new ProcessStreamReader(ffmpegProcess.getInputStream(), "OUTPUT", ffmpegListener);

            // kick off process listener threads
            errorStreamReader.start();
            // Both readers start before waitFor, so they drain the pipes while ffmpeg runs.
            outputReader.start();

            // wait for process completion
            exitCode = ffmpegProcess.waitFor();
            ffmpegListener.onExit(exitCode);

        } catch (Exception e) {
            Log.e("FfmpegController", "Error executing ffmpeg command", e);
            completed = false;
        } finally {
            if (ffmpegProcess != null) {
                // Runs on success and on failure alike, so any process that was started is
                // destroyed before onComplete is called.
                ffmpegProcess.destroy();

            }
            ffmpegListener.onComplete(completed);
        }
        return exitCode;
    }
    /**
     * Thread that reads one process stream line by line until end of stream and forwards each line
     * to listener.onLine. type labels the stream but is not passed on, so stdout and stderr lines
     * reach the listener interleaved and unlabelled.
     */
    class ProcessStreamReader extends Thread {
        InputStream is;
        String type;
        FfmpegEvents.FfmpegListener listener;

        ProcessStreamReader(InputStream is, String type, FfmpegEvents.FfmpegListener listener) {
            this.is = is;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                // readLine returns null once the process closes the stream, which ends the thread.
                // With a null listener the stream is still drained.
                while ((line = br.readLine()) != null) {
                    if (listener != null) {
                        listener.onLine(line);
                    }
                }
            } catch (IOException ioe) {
                // A read error ends only this reader; the process and the other reader keep
                // running.
                Log.e("FfmpegController", "error reading shell log", ioe);
            }
        }
    }
    /**
     * Execute CHMOD command on the given path with provided mode.
     *
     * @param path -> destination path
     * @param mode -> chmod mode e.g. 777, 755 etc.
     */
    public void changePermissions(String path, String mode) {
        // Runtime.exec(String) splits the command on whitespace, so a path containing a space
        // would become several arguments. For example, mode "755" runs chmod 755 followed by the
        // full ffmpeg path. Failures are only logged, so the caller carries on.
        try {
            System.out.println("execChmod Abort Process.....");
            chmodProcess = Runtime.getRuntime().exec("chmod " + mode + " " + path);
            // Waiting ensures the new mode is applied before runFfmpeg starts the binary.
            chmodProcess.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e("FfmpegController", "Error changing file permissions!", e);
        }
    }
    /**
     * Same arguments as trimVideoOnly but without -an, so ffmpeg's default stream selection keeps
     * audio as well, and every selected stream is copied. end is passed to -t, so it is a length.
     */
    public void trimMedia(File video, File out, FfmpegEvents.FfmpegListener ffmpegListener, String start, String end) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-codec");
        cmd.add("copy");
        cmd.add("-t");
        cmd.add(end);
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }

    /**
     * Same as mergeAudioVideo, except that -pix_fmt yuv420p is added and -shortest is left out, so
     * the output runs until the longer of the two trimmed inputs ends.
     */
    public void mergeAudioVideoYuv(File video, String audio, File out, FfmpegEvents.FfmpegListener ffmpegListener,String videoStart,String videoDuration,String audioStart,String audioDuration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-ss");
        cmd.add(videoStart);
        cmd.add("-t");
        cmd.add(videoDuration);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-ss");
        cmd.add(audioStart);
        cmd.add("-t");
        cmd.add(audioDuration);
        cmd.add("-i");
        cmd.add(audio);
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("1:a:0");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("copy");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }

    /**
     * Takes video from the trimmed first input and audio from the files in data. ffmpeg's concat:
     * protocol reads those files one after another as a single byte stream, which works for
     * formats that can be joined byte for byte. Without -shortest, the output lasts as long as the
     * longer stream.
     */
    public void concatVideos(File video, ArrayList<String> data, File out, FfmpegEvents.FfmpegListener ffmpegListener,String start,String duration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-t");
        cmd.add(duration);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-i");
        // Builds "concat:" followed by the paths joined with "|": ["a.aac", "b.aac"] gives
        // "concat:a.aac|b.aac", and an empty list leaves only "concat:".
        String concatInput="concat:";
        for(int i=0;i<data.size();i++){
            if(i==0)
                concatInput+=data.get(i);
            else
                concatInput+="|"+data.get(i);
        }
        cmd.add(concatInput);
        // -acodec copy and the later -codec:a copy both set the audio to stream copy.
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("1:a:0");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("copy");
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);

    }
    /**
     * -ss and -t follow -i, so they act on the output: ffmpeg reads from the beginning of the file
     * and writes duration seconds starting at start. -vn drops the video and the audio is copied,
     * so out's extension must suit the source codec, for example .aac for AAC audio.
     */
    public void extractAudio(File video, File out, FfmpegEvents.FfmpegListener ffmpegListener,String start,String duration) {
        List<String> cmd = new ArrayList<>();

        // ffmpeg -i input.mp4 -vn -acodec copy output-audio.aac
        cmd.add(ffmpegPath);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add( "-ss"); // seek position
        cmd.add(start);
        cmd.add("-t"); // duration from seek
        cmd.add(duration);
        cmd.add("-vn"); // disable video
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }
    public void cutClip(File video, File out, FfmpegEvents.FfmpegListener ffmpegListener,String start,String duration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        // -ss before -i seeks in the input, and -y overwrites an existing output. duration goes to
        // -t, so it is a length, not an end point.
        cmd.add( "-ss" );
        cmd.add(start);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-t");
        cmd.add(duration);
        // Stream copy avoids re-encoding, but with it the cut can begin at a keyframe earlier than
        // start.
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(out.getAbsolutePath());

        executeCommand(cmd, ffmpegListener);
    }
    /**
     * Same command as concatVideos plus -shortest, so the output stops when the shorter of the
     * trimmed video and the joined audio ends.
     */
    public void concatWithAudio(File video, ArrayList<String> data, File out, FfmpegEvents.FfmpegListener ffmpegListener,String start,String duration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-t");
        cmd.add(duration);
        cmd.add("-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-i");
        // For example, ["a.aac", "b.aac"] becomes "concat:a.aac|b.aac".
        String concatInput ="concat:";
        for(int i=0;i<data.size();i++){
            if(i==0)
                concatInput+=data.get(i);
            else
                concatInput+="|"+data.get(i);
        }
        cmd.add(concatInput);
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-map");
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("1:a:0");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("copy");
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-shortest");

        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);

    }

    /**
     * Despite the method name, both streams are copied, not re-encoded. This is cutClip's command
     * with -strict experimental added: it seeks in the input because -ss comes before -i, and it
     * overwrites out because of -y.
     */
    public void reencodeClip(File video, File out, FfmpegEvents.FfmpegListener ffmpegListener,String start,String duration) {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-ss");
        cmd.add(start);
        cmd.add("-y");
        cmd.add( "-i");
        cmd.add(video.getAbsolutePath());
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add( "-t");
        cmd.add(duration);
        cmd.add( "-vcodec");
        cmd.add( "copy");
        cmd.add( "-acodec");
        cmd.add( "copy");
        cmd.add(out.getAbsolutePath());
        executeCommand(cmd, ffmpegListener);
    }

}
