/*
 * Holds three drawable resource ids in a fixed array order, for lookup by index.
 */
package com.galvilin;

import com.IA.QSCM.R;

public interface IconIds {
    public static final int[] iconIds = {
        R.drawable.pro_ui_player_boold,
        R.drawable.pro_ui_player_exp,
        R.drawable.pro_ui_player_stu
    };
}
