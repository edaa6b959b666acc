/*
 * Tracks playback state for sound players in parallel static arrays indexed by each player's slot
 * in players. playerUpdate reacts to MMAPI events: at end of media it clears the playing flag
 * unless the player loops. When the device becomes unavailable it saves the media time and stops
 * the player. When the device becomes available again it restarts a player still marked as
 * playing. tick separately decrements a static countdown.
 */
package Mail;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayerListener implements PlayerListener {

    private static long loopTimer = 0L;
    private static boolean timerRunning = false;

    /**
     * 1 marks a player that should be sounding; together with looping, it decides what happens at
     * end of media and when the device becomes available again.
     */
    private static int[] playing;
    private static boolean[] looping;
    private static long[] mediaPositions;
    private static Player[] players = new Player[0];

    public SoundPlayerListener() {
        String string = new String("no error");
    }

    /**
     * Each tick decrements once; a countdown of 2 reaches 0 after two ticks, and the third tick
     * stops the timer.
     */
    private static void countDown() {
        if (timerRunning) {
            if (loopTimer <= 0L) {
                loopTimer = 0L;
                timerRunning = false;
                return;
            }
            loopTimer--;
        }
    }

    public static void tick() { 
        countDown(); 
    }

    public final void playerUpdate(Player player, String event, Object unused) {
        int playerIndex = 0;
        
        // A player that is not in the array leaves the index at 0, and for a duplicate the last
        // match wins.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player) {
                playerIndex = i;
            }
        }

        try {
            // Handle end of media event
            if (event.equals("endOfMedia") && player.getState() != 0) {
                if (looping[playerIndex]) {
                    return;
                }
                playing[playerIndex] = 0;
                return;
            }

            // Handle device unavailable event
            if (event.equals("deviceUnavailable") && player.getState() != 0) {
                mediaPositions[playerIndex] = player.getMediaTime();
                player.stop();
                return;
            }

            // Handle device available event
            if (event.equals("deviceAvailable") && player.getState() != 0 && playing[playerIndex] == 1) {
                if (looping[playerIndex]) {
                    // A loop count of -1 makes the player repeat indefinitely.
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            }
        } catch (Exception e) {
            new StringBuffer().append("MADMedia::playerUpdate: ").append(e.getMessage()).toString();
        }
    }
}
