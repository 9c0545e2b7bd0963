package nothing;

import javax.microedition.media.Manager;

/**
 * Plays the game's short sounds as tones (there are no sound files).
 */
public final class SoundPlayer {

    /** Tone (MIDI note) of each sound id. */
    private static final int[] NOTES = { 72, 76, 79, 84, 67, 64, 60, 55 };

    public boolean enabled = true;
    /** The sound last started, -1 after stop. */
    public int current = -1;

    /** Plays unless the settings' mute toggle (MainMenu slot 1) is on. */
    public final void play(int id) {
        if (!enabled || (MainMenu.instance != null && MainMenu.instance.values != null && MainMenu.instance.values[1] == 1)) {
            return;
        }
        current = id;
        try {
            // Masking the sign bit keeps the index non-negative: id 9 gives note 76, and id -1
            // gives 0x7FFFFFFF % 8 = 7, note 55. Each tone lasts 120 ms at volume 60.
            Manager.playTone(NOTES[(id & 0x7FFFFFFF) % NOTES.length], 120, 60);
        } catch (Throwable t) {
            // Any failure turns sound off for the rest of the run; this class never turns it back
            // on.
            enabled = false;
        }
    }

    /** Tones end by themselves; stop forgets the current sound. */
    public final void stop() {
        current = -1;
    }
}
