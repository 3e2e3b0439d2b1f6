/*
 * Declares a fixed catalogue of 62 assets as three parallel arrays, plus tables that select
 * subsets of it by index. At each position the arrays hold a name, an Android raw resource ID and
 * a drawable resource ID. A value i in a levelTable row points into all three arrays at once and
 * resolves to resourceNames[i], rawResIds[i] and drawableResIds[i]. Every levelTable row starts
 * with the same twenty indices (0 to 7, 34 to 44 and 61) and then adds its own set.
 */
package app.resources;

import com.IA.QSCM.R;

/**
 * Holds only constants. Interface fields are implicitly public, static and final, so implementing
 * classes or static imports can read them without qualification.
 */
public interface GameResources {

    /**
     * Position in this array is the shared key: index 0 is stage, 1 to 7 are player, the enemies
     * and boss_1, and 61 is shangcheng, the highest index any levelTable row uses. Inserting or
     * removing a name shifts every later index, so rawResIds, drawableResIds and every levelTable
     * row must be edited in the same step. For example, levelTable row 3 lists 51, 52 and 53,
     * which currently resolve to orn_fangzi5, orn_fangzi6 and orn_mutong.
     */
    public final static String resourceNames[] = {
            "stage", "player", "enemy_1", "enemy_2", "enemy_3", "enemy_4", "enemy_5", "boss_1",
            "detec_grass1", "detec_grass2", "detec_pit", "detec_stone",
            "obs_stone", "obs_tree1", "obs_tree2",
            "orn_caodui", "orn_fangzi1", "orn_fangzi2", "orn_fangzi3", "orn_fangzi4", "orn_hudie", "orn_ludeng",
            "orn_maidui", "orn_midui", "orn_shitou", "orn_shitou2", "orn_shu1", "orn_shu2", "orn_weilan",
             "orn_xiaocao", "orn_tree1", "orn_tree2",
            "orn_tupo", "orn_tupo2","coin","base","guangxiao1","guangxiao2","shanghainum","baoji","shengji",
             "guangxiao_jineng","guangxiao_beigongji","guangxiao_fangyu",
            "dailog","logo","zhangjie",
            "orn_chengmen","orn_chengmen2","orn_chengmen3","orn_cj3zs","orn_fangzi5","orn_fangzi6","orn_mutong",
            "orn_qiaolizhu","orn_qiaotai1","orn_qiaotai2","orn_shu3","orn_shu4","orn_zhuzi","con_tab","shangcheng"
    };

    /**
     * Raw resource IDs in the same order as resourceNames, so rawResIds[i] and resourceNames[i]
     * name one asset. The length must stay 62 for every levelTable index to be in range.
     */
    public final static int rawResIds[] = {
            R.raw.stage, R.raw.player, R.raw.enemy_1, R.raw.enemy_2, R.raw.enemy_3, R.raw.enemy_4, R.raw.enemy_5, R.raw.boss_1,
            R.raw.detec_grass1, R.raw.detec_grass2, R.raw.detec_pit, R.raw.detec_stone,
            R.raw.obs_stone, R.raw.obs_tree1, R.raw.obs_tree2,
            R.raw.orn_caodui, R.raw.orn_fangzi1, R.raw.orn_fangzi2, R.raw.orn_fangzi3, R.raw.orn_fangzi4, R.raw.orn_hudie, R.raw.orn_ludeng,
            R.raw.orn_maidui, R.raw.orn_midui, R.raw.orn_shitou, R.raw.orn_shitou2, R.raw.orn_shu1, R.raw.orn_shu2, R.raw.orn_weilan,
             R.raw.orn_xiaocao, R.raw.orn_tree1, R.raw.orn_tree2,
            R.raw.orn_tupo, R.raw.orn_tupo2,R.raw.coin,R.raw.base,R.raw.guangxiao1,R.raw.guangxiao2,R.raw.shanghainum,R.raw.baoji,R.raw.shengji,
            R.raw.guangxiao_jineng,R.raw.guangxiao_beigongji,R.raw.guangxiao_fangyu,
            R.raw.dailog,R.raw.logo,R.raw.zhangjie,
            R.raw.orn_chengmen,R.raw.orn_chengmen2,R.raw.orn_chengmen3,R.raw.orn_cj3zs,R.raw.orn_fangzi5,R.raw.orn_fangzi6,R.raw.orn_mutong,
            R.raw.orn_qiaolizhu,R.raw.orn_qiaotai1,R.raw.orn_qiaotai2,R.raw.orn_shu3,R.raw.orn_shu4,R.raw.orn_zhuzi,R.raw.con_tab,R.raw.shangcheng
    };

    /**
     * Drawable resource IDs, parallel to the two arrays above, so the same index also fetches the
     * drawable form of the asset at rawResIds[i].
     */
    public final static int drawableResIds[] = {
            R.drawable.stage, R.drawable.player, R.drawable.enemy_1, R.drawable.enemy_2, R.drawable.enemy_3, R.drawable.enemy_4, R.drawable.enemy_5, R.drawable.boss_1,
            R.drawable.detec_grass1, R.drawable.detec_grass2, R.drawable.detec_pit, R.drawable.detec_stone,
            R.drawable.obs_stone, R.drawable.obs_tree1, R.drawable.obs_tree2,
            R.drawable.orn_caodui, R.drawable.orn_fangzi1, R.drawable.orn_fangzi2, R.drawable.orn_fangzi3, R.drawable.orn_fangzi4, R.drawable.orn_hudie, R.drawable.orn_ludeng,
            R.drawable.orn_maidui, R.drawable.orn_midui, R.drawable.orn_shitou, R.drawable.orn_shitou2, R.drawable.orn_shu1, R.drawable.orn_shu2, R.drawable.orn_weilan,
             R.drawable.orn_xiaocao, R.drawable.orn_tree1, R.drawable.orn_tree2,
            R.drawable.orn_tupo, R.drawable.orn_tupo2,R.drawable.coin,R.drawable.base,R.drawable.guangxiao1,R.drawable.guangxiao2,R.drawable.shanghainum,R.drawable.baoji,R.drawable.shengji,
            R.drawable.guangxiao_jineng,R.drawable.guangxiao_beigongji,R.drawable.guangxiao_fangyu,
            R.drawable.dailog,R.drawable.logo,R.drawable.zhangjie,
            R.drawable.orn_chengmen,R.drawable.orn_chengmen2,R.drawable.orn_chengmen3,R.drawable.orn_cj3zs,R.drawable.orn_fangzi5,R.drawable.orn_fangzi6,R.drawable.orn_mutong,
            R.drawable.orn_qiaolizhu,R.drawable.orn_qiaotai1,R.drawable.orn_qiaotai2,R.drawable.orn_shu3,R.drawable.orn_shu4,R.drawable.orn_zhuzi,R.drawable.con_tab,R.drawable.shangcheng
    };

    // Per-level lists of indices into resourceNames / rawResIds / drawableResIds
    public final static int levelTable[][] = {
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    47, 48, 49, 54, 55, 56, 20, 53},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    47, 48, 49, 54, 55, 56, 20, 53},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    47, 48, 49, 54, 55, 56, 20, 53},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    51, 52, 20, 53, 21, 57, 58},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    51, 52, 20, 53, 21, 57, 58, 26, 27},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    50},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    50},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    50},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    59},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    59},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33},
            {0, 1, 2, 3, 4, 5, 6, 7,
                    34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 61,
                    30, 31, 32, 33}
    };

    /**
     * Holds one empty row for each levelTable row, eighteen in total, so any index valid for
     * levelTable is also valid here. Because each row has length zero, iterating over any row
     * visits nothing. In levelTable itself, rows 0 to 2 are identical, rows 5 to 7 add only index
     * 50 (orn_cj3zs), and rows 12 to 17 add 30 to 33.
     */
    public final static int levelExtraTable[][] = {
            {}, {}, {}, {}, {}, {}, {}, {}, {},
            {}, {}, {}, {}, {}, {}, {}, {}, {}
    };

}
