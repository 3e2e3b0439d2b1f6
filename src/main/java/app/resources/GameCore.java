package app.resources;

import com.IA.QSCM.R;

public interface GameCore {

    /**
     * Per level 0 to 14, the raw id of the level's map file.
     */
    public final static int mapIds[] = {
            R.raw.map_0, R.raw.map_1, R.raw.map_2, R.raw.map_3, R.raw.map_4,
            R.raw.map_5, R.raw.map_6, R.raw.map_7, R.raw.map_8, R.raw.map_9,
            R.raw.map_10, R.raw.map_11, R.raw.map_12, R.raw.map_13, R.raw.map_14
    };

    /**
     * Per level 0 to 14, the drawable id of the level's tile sheet, one sheet per five levels.
     */
    public final static int tileSheetIds[] = {
            R.drawable.tiles_0, R.drawable.tiles_0, R.drawable.tiles_0, R.drawable.tiles_0, R.drawable.tiles_0,
            R.drawable.tiles_1, R.drawable.tiles_1, R.drawable.tiles_1, R.drawable.tiles_1, R.drawable.tiles_1,
            R.drawable.tiles_2, R.drawable.tiles_2, R.drawable.tiles_2, R.drawable.tiles_2, R.drawable.tiles_2
    };
}
