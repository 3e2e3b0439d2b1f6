/*
 * Lists relative paths of Ogg sound files in a fixed order, so each sound is identified by its
 * position in soundPaths.
 */
package app.resources;

public interface SoundPaths {
    /**
     * Fifteen entries at indices 0 to 14, with sound_bg at 0 and sound_anjian at 14. Reordering
     * the list shifts the index of every later sound.
     */
    public final static String soundPaths[] = {
            "sound/sound_bg.ogg",
            "sound/sound_coin.ogg",
            "sound/sound_cover.ogg",
            "sound/sound_gong1.ogg",
            "sound/sound_gong2.ogg",
            "sound/sound_gong3.ogg",
            "sound/sound_playershang1.ogg",
            "sound/sound_palyersi.ogg",
            "sound/sound_shang1.ogg",
            "sound/sound_shang2.ogg",
            "sound/sound_shang3.ogg",
            "sound/sound_shang4.ogg",
            "sound/sound_fang.ogg",
            "sound/sound_shengji.ogg",
            "sound/sound_anjian.ogg"
    };}
