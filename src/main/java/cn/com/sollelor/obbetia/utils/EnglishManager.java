/*
 * Downloads, locates and plays spoken audio for English words. fetchVoice posts the word to a
 * remote dictionary voice endpoint and streams the reply into the voice directory as the id plus
 * ".uk.mp3" or ".us.mp3". voiceExists and getVoicePath then look for those files on disk, while
 * speaker streams audio straight into a MediaPlayer without saving it. A single eager instance
 * reached through G() holds the shared HttpClient and the voice directory path.
 */
package cn.com.sollelor.obbetia.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class EnglishManager {
    private final static String LOG_TAG = EnglishManager.class.getSimpleName();

    /**
     * Created when the class loads, so FileUtils.APP_FILE_PATH must already be usable at that
     * point.
     */
    private static EnglishManager instance = new EnglishManager();
    /**
     * Reused by every fetchVoice call rather than built per request.
     */
    private HttpClient client;
    private final String voicePath;

    public static EnglishManager G() {
        return instance;
    }

    private EnglishManager() {
        client = new DefaultHttpClient();
        // Ends with a separator so an id can be appended directly, e.g. APP_FILE_PATH + "/voice/"
        // + 42.
        voicePath = new StringBuilder().append(FileUtils.APP_FILE_PATH)
                .append(File.separator).append("voice").append(File.separator)
                .toString();
    }

    public boolean fetchVoice(long id, String text, int type) {
        // Each whitespace character becomes a space, then the text is URL-encoded and encoded
        // spaces become '+', e.g. "ice\tcream" -> "ice cream" -> "ice%20cream" -> "ice+cream".
        text = Uri.encode(text.replaceAll("\\s", " ")).replace("%20", "+");
        HttpPost post = new HttpPost(
                "http://dict.youdao.com/dictvoice?audio=" + text + "&type="
                        + type);
        post.addHeader("Content-Type", "text/html;charset=UTF-8");
        boolean success = false;
        try {
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            // On any status other than 200 the body is consumed so the shared client's connection
            // is released before returning false.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                if (entity != null) {
                    entity.consumeContent();
                }
                return false;
            }
            String voice_path = new StringBuilder().append(voicePath).append(id)
                    .toString();
            // Type 1 gives ".uk.mp3" and type 2 gives ".us.mp3", e.g. id 42 with type 2 becomes
            // voice/42.us.mp3; any other type keeps the bare id path.
            switch (type) {
                case 1:
                    voice_path = new StringBuilder().append(voice_path)
                            .append(".uk.mp3").toString();
                    break;
                case 2:
                    voice_path = new StringBuilder().append(voice_path)
                            .append(".us.mp3").toString();
                    break;
            }
            // Throws if the voice directory does not exist; voiceExists is what creates it, and
            // the throw is caught below as a false result.
            FileOutputStream fos = new FileOutputStream(voice_path);
            boolean written = false;
            try {
                entity.writeTo(fos);
                written = true;
            } finally {
                fos.close();
                // A partly written file is removed so getVoicePath never hands back truncated
                // audio.
                if (!written) {
                    new File(voice_path).delete();
                }
            }
            // True once the body of a successful response has been written.
            success = true;
        } catch (Exception e) {
            // Any failure, including network or write errors, is logged and reported as false.
            Log.e(LOG_TAG, "fetchVoice " + e.getMessage(), e);
        }
        return success;
    }

    /**
     * Tries the US voice (type 2) first and falls back to the UK voice (type 1); true if either
     * one was saved.
     */
    public boolean fetchVoice(long id, String text) {
        boolean result = fetchVoice(id, text, 2);
        if (!result) {
            result = fetchVoice(id, text, 1);
        }
        return result;
    }

    /**
     * Creates the voice directory as a side effect; text is not used, and only the US file is
     * checked.
     */
    public boolean voiceExists(long id, String text) {
        File voiceDir = new File(voicePath);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        String path = new StringBuilder().append(voicePath).append(id)
                .toString();
        path = new StringBuilder().append(path).append(".us.mp3").toString();
        File f = new File(path);
        return f.exists();
    }

    /**
     * Returns the full path when the chosen file exists and an empty string otherwise, so callers
     * test for emptiness rather than null.
     */
    public String getVoicePath(long id, String text, boolean us) {
        String path = new StringBuilder().append(voicePath).append(id)
                .toString();
        if (us) {
            path = new StringBuilder().append(path).append(".us.mp3")
                    .toString();
        } else {
            path = new StringBuilder().append(path).append(".uk.mp3")
                    .toString();
        }
        File f = new File(path);
        if (!f.exists()) {
            path = "";
        }
        return path;
    }

    public static boolean nativeSpeaker(AudioManager mAudioManager, String wordText) {
        // Returns false for every input.
        return false;
    }

    public static void speaker(AudioManager mAudioManager, String wordText) {
        // wordText is placed into the query unencoded, with le=eng appended.
        String path = "http://dict.youdao.com/dictvoice?audio=" + wordText + "&le=eng";
        MediaPlayer hMediaPlayer = null;
        try {
            hMediaPlayer = new MediaPlayer();
            hMediaPlayer.setDataSource(path);
            //获取音量大小
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            hMediaPlayer.setVolume(streamVolume, streamVolume);
            // prepare() blocks until the remote stream is ready to play.
            hMediaPlayer.prepare();
            hMediaPlayer.start();
            // The player releases itself once playback finishes; on failure the catch block
            // releases it instead.
            hMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "speaker " + e.getMessage());
            if (hMediaPlayer != null) {
                hMediaPlayer.release();
            }
        }
    }

}
