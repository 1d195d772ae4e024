/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.Pragma (native player, not served by
 * any registry): the process-wide switch for the player's verbose logging.
 */
package tv.danmaku.ijk.media.player.pragma;

public class Pragma {
    public static boolean ENABLE_VERBOSE = true;
}
