package edu.norrovo.bsm.common.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Plays short sounds (logout, alarm and message sounds). A machine without a sound device, or a
 * sound in a format the device cannot play, is only logged: the caller carries on.
 */
public final class AudioPlayer {

    private static final Logger log = Logger.getLogger(AudioPlayer.class.getName());
    /** How long fetching a sound may wait for the host, in milliseconds. */
    private static final int FETCH_TIMEOUT = 5000;

    static {
        // The level comes from the user's settings, so UserSettings must be loadable before this
        // class is first used.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    private AudioPlayer() {
    }

    /**
     * Reads the whole sound on the calling thread, then plays it in the background; the line is
     * closed when the sound ends.
     *
     * @throws IOException when the sound cannot be fetched within FETCH_TIMEOUT
     */
    public static void playAudio(URL url) throws IOException {
        log.info("Calling playAudio " + url);
        URLConnection connection = url.openConnection();
        // Both timeouts bound the fetch; without them a host that never answers could hold the
        // calling thread indefinitely.
        connection.setConnectTimeout(FETCH_TIMEOUT);
        connection.setReadTimeout(FETCH_TIMEOUT);
        // Closing the streams at the end of this block is fine because Clip.open loads the whole
        // sound into memory first.
        try (InputStream in = new BufferedInputStream(connection.getInputStream());
             AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
            Clip clip = AudioSystem.getClip();
            // The clip outlives this method, so it closes itself on STOP and frees the line once
            // playback ends.
            clip.addLineListener(e -> {
                if (e.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.open(audio);
            clip.start();
        } catch (UnsupportedAudioFileException e) {
            log.error("Unsupported sound format: " + url);
        } catch (LineUnavailableException | IllegalArgumentException e) {
            // IllegalArgumentException: no mixer on this machine offers a clip line
            log.error("No sound device to play " + url + ": " + e.getMessage());
        }
    }

    /**
     * Fetches and plays the sound off the calling thread; a null URL (a missing resource) is
     * logged and ignored.
     */
    public static void playAudioInThread(final URL url) {
        if (url == null) {
            log.error("No sound to play");
            return;
        }
        Thread player = new Thread(() -> {
            try {
                playAudio(url);
            } catch (IOException e) {
                log.error("Could not fetch sound " + url + ": " + e.getMessage());
            }
        });
        // Minimum priority keeps sound playback from competing with the user interface.
        player.setPriority(Thread.MIN_PRIORITY);
        player.start();
    }
}
