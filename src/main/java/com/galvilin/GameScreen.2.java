/*
 * Holds the data for one screen: two long narrative strings, a set of numeric grid and offset
 * tables, and a dialogue script of three scenes. The constructor is the only behaviour here. It
 * builds the script, stops MIDI playback through FrameWork, plays the first SOUNDS entry, and then
 * passes 6 to GameView.setPendingScreen. Most fields are public or package-private, so other
 * classes read the tables directly.
 */
package com.galvilin;

import app.resources.GameResources;
import app.resources.SoundPaths;
import com.IA.QSCM.FrameWork;
import com.lannonia.Animatable;
import com.lannonia.Sprite;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;
import java.util.Arrays;

public final class GameScreen implements SoundPaths, GameResources, Animatable
{
	/**
	 * Static, so every instance shares it; it starts null and nothing in this class assigns it.
	 */
	static TileSet titleFont = null;

	TileMap camera;
	Sprite player;
	public final boolean debugMode = true;

	String intro = "   曹操基本统一北方后，于建安十三年，亲率大军80万。欲灭东吴，一统天下。"
			+ "此时孙刘两家成立联盟，一同对抗曹操。双方对垒于赤壁，赤壁之战一触即发。"
			+ "曹操此时还命人修铜雀台，并赋诗《铜雀台赋》，“揽二桥于东南兮，乐朝夕之与共”。"
			+ "侮辱东吴无人，要打下东吴，霸占东吴二乔。"
			+ "周瑜决定用火攻之计大破曹操，万事俱备只欠东风。幸得诸葛亮借来东风，赤壁之战开始。"
			+ "这时在东吴军中却杀出一员女将，此女正是周瑜之妻小乔，她要亲自教训一下狂妄无知的曹操。";
	/**
	 * Starts null; no code here assigns it.
	 */
	TextBox boardL = null;
	String message = "    虽然小乔没能杀死曹操，让曹操侥幸逃脱。"
			+ "但是这场火烧赤壁的大战，却保下了江东几十年的太平，使曹操再不敢轻易与东吴为敌。"
			+ "曹操的铜雀春深锁二乔，也不过是黄粱一梦。";

	/**
	 * Twelve ascending indices from 0 to 14, with 1, 6 and 11 left out.
	 */
	public int[] slots =
	{ 0, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14 };

	// 47 slots; those not listed here stay null
	int[][][] cells = Arrays.copyOf(new int[][][]
	{
	null,
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	},
	{
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	{ 48, 0, 0 },
	}
	}, 47);

	// 46 slots; those not listed here stay null
	final int[][][] cellsFixed = Arrays.copyOf(new int[][][]
	{
	null,
	{
	{ 4 },
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 6 },
	{ 3, 7 },
	{ 3, 8 },
	{ 3, 0 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	},
	{
	{ 4 },
	{ 4 },
	{ 3, 0 },
	{ 3, 4 },
	{ 3, 5 },
	{ 3, 6 },
	{ 3, 0 },
	{ 4 },
	{ 3, 0 },
	}
	}, 46);

	/**
	 * Fifteen entries in which 5 and 9 each appear twice, so the values end at 12 instead of 14.
	 */
	public int[] rowOffsets =
	{ 0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 9, 10, 11, 12, };

	/**
	 * A single row holding two equal values.
	 */
	byte[][] bytesD =
	{
	{ 3, 3 }
	};

	/**
	 * Public and not final, so other code can change this starting value of 80.
	 */
	public int limit = 80;

	// eight neighbour offsets, clockwise starting straight up
	private int[][] directions =
	{
	{ 0, -15 },
	{ 15, -15 },
	{ 15, 0 },
	{ 15, 15 },
	{ 0, 15 },
	{ -15, 15 },
	{ -15, 0 },
	{ -15, -15 } };

	/**
	 * Four rows of two values; within each row the two values have opposite signs.
	 */
	private int[][] gridCb =
	{
	{ -38, 41 },
	{ 87, 10 },
	{ 22, -45 },
	{ -84, -12 } };

	/**
	 * Three rows of eight values; in every row the third value is 0, the fourth equals the fifth,
	 * and the sixth equals the seventh.
	 */
	private int[][] gridCd =
	{
	{ 60, 79, 0, 50, 50, 70, 70, 90 },
	{ 25, 30, 0, 20, 20, 70, 70, 80 },
	{ 15, 20, 0, 20, 20, 30, 30, 59 } };

	/**
	 * Six rows of seven values; the first column counts up from 2 to 7, and the fourth and fifth
	 * columns are always -35 and 43. Only the last row differs in its final two values. The final
	 * keyword fixes only the reference, so the rows can still be written.
	 */
	private final int[][] gridCf =
	{
	{ 2, 4, 3, -35, 43, 6, 2 },

	{ 3, 4, 3, -35, 43, 6, 2 },

	{ 4, 4, 3, -35, 43, 6, 2 },

	{ 5, 6, 4, -35, 43, 6, 2 },

	{ 6, 6, 4, -35, 43, 6, 2 },

	{ 7, 4, 3, -35, 43, 12, 3 } };

	/**
	 * Twelve zeroed pairs, the same count as the entries in slots.
	 */
	private int[][] buffer = new int[12][2];

	public int[][] gridJ = new int[3][2];

	/**
	 * Three scenes, each an array of {speaker code as a digit string, line text} pairs.
	 */
	private String[][][] dialogScript;

	public GameScreen()
	{
		// The script is built here rather than at the field, so each instance gets its own arrays;
		// the scenes hold 6, 5 and 4 lines.
		dialogScript = new String[][][]
		{
		{
		{ "0", "杰斯特：你们这帮怪物！居然敢趁我不在时侵占我的王国！" },
		{ "1", "怪物：哼！臭小子你是谁？" },
		{ "0", "杰斯特：我就是即将迎娶公主的勇士杰斯特！快说，你把这里的人都怎么样了！" },
		{ "1", "怪物：我们的魔王正准备把公主喂肥了，然后蒸着吃！而你的人民和国王，哈哈现在正在给我们当奴隶！" },
		{ "0", "杰斯特：哼！那好吧！看来我要给你们点颜色看看了！" },
		{ "3", "魔王：臭小子真是不知死活！小的们！给我上！乱棍打死！" }
		},
		{
		{ "1", "怪物：哎？这里居然还有人类？" },
		{ "0", "杰斯特：怪物！魔堡在哪？" },
		{ "2", "怪物：魔堡？魔堡在恶魔火山啊。沿着这条路一直走，然后爬到山顶就到了。" },
		{ "1", "怪物：怎么？这人类要去魔堡？脑壳坏掉了吧？" },
		{ "0", "杰斯特：马上我就让你们知道是谁的脑壳坏了！" }
		},
		{
		{ "0", "杰斯特：哼！你们这帮怪物！等着受死吧！" },
		{ "1", "怪物：哈哈，无知的人类，准备做我们的晚餐吧" },
		{ "0", "杰斯特：就凭你们的本事也想吃我，白日做梦！" },
		{ "1", "怪物：小的们！给我上！" }
		} };
		// Music is stopped before the effect starts, so the effect does not play on top of
		// background MIDI.
		FrameWork.stopMidi();
		FrameWork.stopAllMidis();
		FrameWork.playEffect(SOUNDS[0]);
		// This request comes last, after every field the constructor sets has been filled.
		GameView.setPendingScreen(6);
	}

}
