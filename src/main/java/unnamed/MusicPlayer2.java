/*
 * Plays one looping sound from the /music/ resources through the MIDP media API: play picks a
 * content type from the file extension, then creates, realizes and prefetches a Player set to loop
 * without end, and stop stops and closes it. Names ending in anything other than .mid or .wav are
 * ignored.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer2 {
    private InputStream stream;
    public Player player;

    public final void play(String soundName) {
        try {
            int format = -1;

            if (soundName.endsWith(".mid")) {
                format = 0;
            } else if (soundName.endsWith(".wav")) {
                format = 1;
            }

            String typeName = null;
            switch (format) {
                case 0:
                    typeName = "audio/midi";
                    break;
                case 1:
                    typeName = "audio/x-wav";
            }

            if (typeName != null) {
                stream = getClass().getResourceAsStream("/music/" + soundName);
                Player created = null;
                try {
                    // If setup fails, the partly built player is closed and the error rethrown to
                    // the outer handler, which only prints it.
                    created = Manager.createPlayer(stream, typeName);
                    player = created;

                    if (player != null) {
                        player.realize();
                        player.prefetch();
                        // A loop count of -1 repeats playback until stopped.
                        player.setLoopCount(-1);
                    }
                } catch (Exception failure) {
                    if (created != null) {
                        created.close();
                    }
                    throw failure;
                } finally {
                    // The stream is closed whether or not setup succeeded.
                    if (stream != null) {
                        stream.close();
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void stop() {
        try {
            // State 0 is Player.CLOSED, so a closed player is skipped; once closed it cannot be
            // restarted and play must create a new one.
            if (player != null && player.getState() != 0) {
                player.stop();
                player.close();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
