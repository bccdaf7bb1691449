/*
 * Host stand-in for the device setup that the tests and the start share: registers the
 * media-store stand-in, grants the storage permissions (a test may withhold them afterwards), puts
 * Debian's ffmpeg where FfmpegController looks for it (filesDir/ffmpeg), gives
 * ApplicationInfo.nativeLibraryDir a folder (null under Robolectric) and starts the ad-server
 * stand-in, whose address the LoadMakSekure stand-in answers.
 */
package host;

import android.Manifest;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    public static void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.copy(new File("/usr/bin/ffmpeg").toPath(), new File(app.getFilesDir(), "ffmpeg").toPath(),
                StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        File lib = new File(app.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        System.setProperty("ads.server", AdServer.start());
    }
}
