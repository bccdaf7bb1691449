package bc.gn.video.mixer;

import android.provider.MediaStore;

/**
 * The saved-audio twin of MyVideoList: the same screen, rows and options over the audio files in
 * bucket AudioVideoMixer.
 */
public class MyAudioList extends MyVideoList {

    public MyAudioList() {
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        mimeType = "audio/*";
        titleId = R.string.audio;
    }
}
