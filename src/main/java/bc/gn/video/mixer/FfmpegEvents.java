package bc.gn.video.mixer;

/**
 * The events FfmpegController reports while a command runs.
 */
public class FfmpegEvents {

    public interface FfmpegListener {
        /** One line of ffmpeg's output or error stream, called from a reader thread. */
        void onLine(String line);

        /** ffmpeg's exit code, 0 on success. */
        void onExit(int exitCode);

        /** Always last; false when ffmpeg could not be started or waited for. */
        void onComplete(boolean completed);
    }
}
