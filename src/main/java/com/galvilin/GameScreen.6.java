/*
 * Renders every screen of the game onto a 533x320 logical canvas, choosing what to paint from
 * GameCore.currentScreenIndex. The battle family of screens (1, 3, 8, 13, 17) shares one base pass
 * of background, sprites, map and HUD, and then adds its own pause, cutscene-dialog or menu layer
 * on top. Almost all images live in static fields shared by every instance; the clear helpers null
 * out one group at a time. Several of those groups share fields with other screens, so a screen's
 * images must be assigned again before it is drawn. draw also advances the combo and pulse timers
 * and clears buttonFlags, so input must set the flags before each frame is drawn.
 */
package com.galvilin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.cmgame.billing.api.GameInterface;

import com.lannonia.Animatable;
import com.lannonia.DrawUtils;
import com.lannonia.Sprite;
import com.lannonia.TextBox;
import com.lannonia.TileMap;
import com.lannonia.TileSet;

/**
 * Keeps per-screen layout numbers and the dialog box in instance fields, while art, counters and
 * timers are static and shared. draw is its Animatable entry point.
 */
public final class GameScreen implements GameCore.SoundPaths, GameCore.GameResources, Animatable
{
    static Bitmap titleImage11;
    static Bitmap titleImage12;
    static Bitmap titleImage13;
    static Bitmap titleImage14;
    static Bitmap titleImage15;
    static Bitmap shopBack;
    static Bitmap shopBack2;
    static Bitmap goldIcon;
    static Bitmap shopItem1;
    static Bitmap shopItem2;
    static Bitmap shopItem3;
    static Bitmap shopItem4;
    static Bitmap shopSlotMain;
    static Bitmap shopSlotSide;
    static Bitmap shopSlotExtra;
    static Bitmap confirmButton;
    static Bitmap cancelButton;
    static Bitmap leftButton;
    static Bitmap rightButton;
    static Bitmap panelTitle;
    static Bitmap panelTitleAlt;
    static Bitmap choiceOptionA;
    static Bitmap choiceOptionB;
    static Bitmap choiceOptionC;
    static Bitmap continueButton;
    static Bitmap cursorRight;
    static Bitmap killKey4Image;
    static Bitmap itemIconB;
    static Bitmap itemImage2;
    static Bitmap bombIcon;
    static Bitmap killKeyAlt1Image;
    static Bitmap killKeyAlt2Image;
    static Bitmap killKeyAlt3Image;
    static Bitmap killKeyAlt4Image;
    static Bitmap comboIcon;
    static Bitmap levelIcon;
    static Bitmap speakerLeft;
    static Bitmap speakerRight1;
    static Bitmap speakerRight2;
    static Bitmap speakerRight3;
    static Bitmap backgroundImage;
    static TileSet comboFont;
    static TileSet levelFont;
    /**
     * Battle sprites. draw reorders this array in place on every battle frame, so its index order
     * is not stable between frames.
     */
    public static Sprite[] sprites;
    /**
     * Divisor for the first HUD bar width. It must be nonzero whenever frameImages and player are
     * both set.
     */
    public static int frameCountY;
    /**
     * Divisor for the second HUD bar width, with the same nonzero requirement as frameCountY.
     */
    public static int frameCountZ;
    static Bitmap menuBack;
    static Bitmap menuItemA;
    static Bitmap menuItemASelected;
    static Bitmap helpButton1;
    static Bitmap helpButton2;
    static Bitmap menuItemC;
    static Bitmap menuItemCSelected;
    static Bitmap menuHelpButton1;
    static Bitmap menuHelpButton2;
    static Bitmap overlay;
    static Bitmap infoPanel;
    static Bitmap listItemA;
    static Bitmap listItemB;
    static Bitmap listItemC;
    static Bitmap listItemD;
    public static TileSet titleTiles1;
    public static TileSet titleTiles2;
    public static TileSet titleTiles3;
    public static TileSet frontNumberDisplay;
    public static TileSet hintFont;
    public static TileSet countFont;
    public static TileSet menuPanel;
    static Bitmap killKey1Image;
    static Bitmap killKey2Image;
    static Bitmap killKey3Image;
    /**
     * Drawn beside comboIcon only while positive; draw sets it to 0 once comboTimer passes 50.
     */
    public static int comboValue;
    /**
     * draw adds one per battle frame and never lowers it. After 51 frames every frame zeroes
     * comboValue until the timer is set back to 50 or less.
     */
    public static int comboTimer;
    /**
     * draw only ever clears this, once pulseTimer exceeds 150.
     */
    public static boolean pulseActive;
    /**
     * Grows on every second battle frame: starting from pulseTimer 0, ten frames add 5.
     */
    public static int pulseCount;
    public static int pulseTimer;
    static Bitmap dialogFrameLeft;
    static Bitmap dialogFrameRight;
    static Bitmap dialogFrameMiddle;
    public static TileSet buttonImages;
    private static Sprite chapterSprite;
    public static TileSet frameImages;
    /**
     * 0 highlights the first shop item, 1 the second; in the purchase panel, 0 shows panelTitle
     * and any other value shows panelTitleAlt.
     */
    public static int limitM;
    static Bitmap infoBackAlt;
    /**
     * On screen 16, 0 shows choiceOptionA, 1 shows choiceOptionB and any other value shows
     * choiceOptionC.
     */
    private static int choiceIndex;
    /**
     * First index into dialogScript; with dialogLine it picks the current cutscene entry.
     */
    private static int dialogGroup;
    /**
     * Grows by 25 on each cutscene frame that has a speaker, so the portrait slides in until it
     * reaches its clamp.
     */
    private static int dialogOffset;      //设置过场对话中的人物左右偏移量
    /**
     * Highlighted row, 0 to 3, on the screen-17 menu.
     */
    private static int menuIndex;
    static Bitmap chapterBack;
    static Bitmap backdrop;
    static Bitmap titleImage1;
    static Bitmap titleImage2;
    static Bitmap titleImage3;
    static Bitmap titleImage4;
    static Bitmap titleImage5;
    static Bitmap titleImage6;
    static Bitmap titleImage7;
    static Bitmap titleImage8;
    static Bitmap titleImage9;
    static Bitmap titleImage10;
    static TileSet titleFont=null;
    static TileSet mainBackDisplay=null;
    static TextBox textN=null;
    /**
     * Printed as the number next to levelIcon on the HUD.
     */
    public static int difficulty=1;
    /**
     * Gold amount shown on the HUD and in the shop; draw clamps negatives to 0 before printing.
     */
    public static int maxScore=10000;
    /**
     * Quantity shown between the shop arrows; the cost line prints it times 100, so 37 shows as
     * 3700.
     */
    public static int minScore=37;
    static Bitmap aboutCover=null;
    /**
     * Printed in the upper item slot; draw clamps it at 0.
     */
    public static int potionCount=2;
    /**
     * Printed in the lower item slot; draw clamps it at 0.
     */
    public static int bombCount=2;
    /**
     * Bits 64, 32, 16 and 1024 swap keys 1 to 4 to their pressed images. The HUD pass sets it to 0
     * at the end of every frame.
     */
    public int buttonFlags;
    /**
     * A value of 1 overlays the purchase confirmation panel on the shop screen.
     */
    public int purchaseDialog;
    private int optionX;
    private int continueY;
    private int continueWidth;
    private int optionOffset;
    private int menuTop;
    private int menuGap;
    private int buttonX2;
    private int buttonY2;
    private int buttonSpacing;
    private int buttonWidth2;
    /**
     * Below 8, the battle background scrolls with the camera; from 8 upward it stays centered.
     */
    public int frameCountL;
    private TextBox dialogBox;
    private int dialogLine;
    /**
     * Horizontal shift of the continue button's top tile relative to its base tile.
     */
    private int pressedOffsetX;
    /**
     * Vertical shift of the continue button's top tile relative to its base tile.
     */
    private int pressedOffsetY;
    private int continueButtonStart;
    private int continueButtonTop;
    private int continueButtonWidth;
    private int continueButtonHeight;
    private int listTop;
    private int listGap;
    private int listWidth;
    private int listItemHeight;
    TileMap camera;
    Sprite player;
    Sprite otherSprite;
    /**
     * Indexed [group][line]; element 0 is the speaker code: empty for none, "0" for the left
     * portrait, "1" to "3" for the right portraits.
     */
    private String[][][] dialogScript;

    /**
     * Nulls the title-screen references. backdrop is shared with screens 10, 14 and 16, so it must
     * be assigned again before any of them is drawn.
     */
    private static void clearTitleImages()
    {
        backdrop = null;
        titleImage10 = null;
        titleImage8 = null;
        titleImage11 = null;
        titleImage12 = null;
        titleImage13 = null;
        titleImage14 = null;
        titleImage15 = null;
        titleImage9 = null;
        titleImage7 = null;
        titleImage1 = null;
        titleImage2 = null;
        titleImage3 = null;
        titleImage4 = null;
        titleImage5 = null;
        titleImage6 = null;
        titleTiles1 = null;
        titleTiles2 = null;
        titleTiles3 = null;
        System.out.println("清空Title");
    }


    /**
     * Also clears backdrop and hintFont. Screen 19 draws hintFont without a null check, so
     * hintFont must be set again before that screen is shown.
     */
    private static void clearShopImages()
    {
        backdrop = null;
        shopBack = null;
        shopBack2 = null;
        shopItem1 = null;
        shopItem2 = null;
        shopItem3 = null;
        shopItem4 = null;
        shopSlotMain = null;
        shopSlotSide = null;
        shopSlotExtra = null;
        confirmButton = null;
        cancelButton = null;
        leftButton = null;
        rightButton = null;
        panelTitle = null;
        panelTitleAlt = null;
        hintFont = null;

        System.out.println("清空Shop");
    }

    /**
     * menuBack and menuPanel are shared with the pause and screen-17 menus, which draw them
     * unchecked.
     */
    private static void clearListImages()
    {
        menuBack = null;
        listItemA = null;
        listItemB = null;
        listItemC = null;
        listItemD = null;
        menuPanel = null;
    }

    /**
     * Clears menuBack and menuPanel too, which the screen-13 list also needs.
     */
    private static void clearMidmenuImages()
    {
        menuBack = null;
        menuItemA = null;
        menuItemASelected = null;
        helpButton1 = null;
        helpButton2 = null;
        menuItemC = null;
        menuItemCSelected = null;
        menuHelpButton1 = null;
        menuHelpButton2 = null;
        menuPanel = null;
        System.out.println("清空Midmenu");
    }

    /**
     * hintFont is shared with the shop screen, which draws it unchecked.
     */
    private static void clearMidHelpImages()
    {
        aboutCover = null;
        infoBackAlt = null;
        hintFont = null;
        System.out.println("清空MidHelp");
    }


    /**
     * Screen 15 checks both fields for null, so after this call it simply draws nothing.
     */
    private static void clearChapterImages()
    {
        chapterBack = null;
        chapterSprite = null;
        System.out.println("清空zhangjie");
    }


    /**
     * Records pending index 12 in GameCore before starting the billing flow. The callback object
     * holds this screen so it can act on it when billing ends.
     */
    private void requestPayment()
    {
        GameCore.setPendingIndex(12);
        GameInterface.doBilling(DrawUtils.activity, true, false, "000", new BillingCallback(this));
    }


    /**
     * Draws one frame. Battle screens paint back to front: background, sprites, map, HUD or
     * overlay, then the top frame. The remaining cases are independent full-screen pages.
     */
    @Override
    public final void draw(Canvas canvas)
    {
        switch(GameCore.currentScreenIndex)
        {
            // These five screens share the battle scene; each one adds its own layer further down.
            case 1:
            case 3:
            case 8:
            case 13:
            case 17:

                // Called before any drawing, so its effect on the canvas applies to the
                // background, sprites and map alike.
                camera.applyShake(canvas);

                if(frameCountL<8){
                    // 背景随镜头横向滚动
                    int iA=(-TileMap.cameraX)*(backgroundImage.getWidth()-533)/(camera.mapPixelWidth-533);
                    DrawUtils.drawBitmap(canvas,backgroundImage,iA,0);
                }else{
                    // A background wider than 533 gets a negative x here, so equal amounts are
                    // cropped on each side.
                    DrawUtils.drawBitmap(canvas,backgroundImage,(533-backgroundImage.getWidth())/2,0);
                }

                if (null != sprites)
                {
                    // 按kind排序后从后往前绘制
                    for (int k = 0; k < sprites.length - 1; k++)
                    {
                        for (int j = 0; j < sprites.length; j++)
                        {
                            if(sprites[k].kind>=sprites[j].kind) {
                                Sprite temp = sprites[k];
                                sprites[k] = sprites[j];
                                sprites[j] = temp;
                            }
                        }
                    }

                    // Paints from the last index down to 0, so lower indices end up on top.
                    int iC=sprites.length;
                    while(--iC>=0)
                    {
                        sprites[iC].draw(canvas);
                    }
                }
                // The map is drawn after the sprites, so map tiles cover them.
                this.camera.drawMap(canvas);

                // Pause screen: shows only the centered menu back and overlay, with no HUD or
                // buttons.
                if(3==GameCore.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    DrawUtils.drawBitmap(canvas,overlay,(533-overlay.getWidth())/2,(320-overlay.getHeight())/2);
                }else{
                    // The HUD needs both the bar tiles and a player; without them only the buttons
                    // and counters are drawn.
                    if(frameImages!=null && player!=null)
                    {
                        frameImages.drawTileClip(canvas,2,0,0,533,320,20);
                        DrawUtils.drawBitmap(canvas, levelIcon, 52, 0);
                        DrawUtils.drawDigits(canvas, levelFont, difficulty+"", levelIcon.getWidth()+52+2, (levelIcon.getHeight() - levelFont.tileHeight(0)) / 2);
                        // Bar length is value*fullWidth/max, multiplied first to keep precision.
                        // For example, intBuf[0]=30, a tile 100 wide and frameCountY=120 give 25
                        // pixels.
                        int highLight=(player.intBuf[0]*frameImages.tileWidth(0))/frameCountY;
                        DrawUtils.tileBitmap(canvas, frameImages.tiles[0], 52, 19,highLight,frameImages.tileHeight(0));
                        DrawUtils.tileBitmap(canvas, frameImages.tiles[1], 52, 31,(player.intBuf[1]*frameImages.tileWidth(1))/frameCountZ,frameImages.tileHeight(1));
                        DrawUtils.drawBitmap(canvas,goldIcon,(533-goldIcon.getWidth())/2,2);
                        if(maxScore<0)
                        {
                            maxScore=0;
                        }
                        // The digits start 38 pixels right of the centered gold icon's left edge
                        // and are vertically centered on it.
                        DrawUtils.drawDigits(canvas,frontNumberDisplay,maxScore+"",(533-goldIcon.getWidth())/2+38,(goldIcon.getHeight()-frontNumberDisplay.tileHeight(0))/2+2);
                    }
                    DrawUtils.clipToScreen(canvas);
                    if(buttonImages!=null)
                    {
                        // Base tile 1 is drawn first; tile 0 goes over it, shifted by the pressed
                        // offsets.
                        buttonImages.drawTileClip(canvas,1,continueButtonStart,continueButtonTop,continueButtonWidth,continueButtonHeight,3);
                        buttonImages.drawTileClip(canvas,0,pressedOffsetX+continueButtonStart,pressedOffsetY+continueButtonTop,continueButtonWidth,continueButtonHeight,3);
                    }

                    // Keys run right to left from the bottom-right corner with a 5-pixel margin,
                    // each shifted by killKey2's width plus 10. With key1 60 wide and key2 50
                    // wide, keys 1 to 3 start at x 468, 408 and 348. Keys 2 to 4 are vertically
                    // centered on key1's height.
                    if((buttonFlags&64)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt1Image,533-killKey1Image.getWidth()-5,320-killKey1Image.getHeight()-5);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey1Image,533-killKey1Image.getWidth()-5,320-killKey1Image.getHeight()-5);
                    }

                    if((buttonFlags&32)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt2Image,533-killKey1Image.getWidth()-5-killKey2Image.getWidth()-10,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey2Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey2Image,533-killKey1Image.getWidth()-5-killKey2Image.getWidth()-10,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey2Image.getHeight())/2);
                    }
                    if((buttonFlags&16)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt3Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*2,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey3Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*2,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }
                    if((buttonFlags&1024)!=0){
                        DrawUtils.drawBitmap(canvas,killKeyAlt4Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*3,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }else{
                        DrawUtils.drawBitmap(canvas,killKey4Image,533-killKey1Image.getWidth()-5-(killKey2Image.getWidth()+10)*3,320-killKey1Image.getHeight()-5+(killKey1Image.getHeight()-killKey3Image.getHeight())/2);
                    }

                    // Item slots stack above the key row: the lower slot sits 20 pixels above it
                    // and the upper one 10 pixels higher. Both icons are centered using
                    // itemImage2's size.
                    DrawUtils.drawBitmap(canvas,bombIcon,533-bombIcon.getWidth()-5,320-killKey1Image.getHeight()-5-20-bombIcon.getHeight());
                    DrawUtils.drawBitmap(canvas,itemImage2,533-bombIcon.getWidth()-5+(bombIcon.getWidth()-itemImage2.getWidth())/2,
                    320-killKey1Image.getHeight()-5-20-bombIcon.getHeight()+(bombIcon.getHeight()-itemImage2.getHeight())/2);
                    if(bombCount<0)
                    {
                        bombCount=0;
                    }
                    // The count starts at the slot's horizontal center, and its bottom edge is
                    // flush with the slot's bottom.
                    DrawUtils.drawDigits(canvas,countFont,bombCount+"",533-bombIcon.getWidth()-5+(bombIcon.getWidth())/2,320-killKey1Image.getHeight()-5-20-countFont.tileHeight(0));

                    DrawUtils.drawBitmap(canvas,bombIcon,533-bombIcon.getWidth()-5,320-killKey1Image.getHeight()-5-20-bombIcon.getHeight()-10-bombIcon.getHeight());
                    DrawUtils.drawBitmap(canvas,itemIconB,533-bombIcon.getWidth()-5+(bombIcon.getWidth()-itemImage2.getWidth())/2,
                    320-killKey1Image.getHeight()-5-20-bombIcon.getHeight()-10-bombIcon.getHeight()+(bombIcon.getHeight()-itemImage2.getHeight())/2);
                    if(potionCount<0)
                    {
                        potionCount=0;
                    }
                    DrawUtils.drawDigits(canvas,countFont,potionCount+"",533-bombIcon.getWidth()-5+(bombIcon.getWidth())/2,320-killKey1Image.getHeight()-5-20-bombIcon.getHeight()-10-countFont.tileHeight(0));

                    // The combo icon is placed so that three digit widths fit between it and the
                    // right margin.
                    if(comboValue>0)
                    {
                        DrawUtils.drawBitmap(canvas,comboIcon,533-comboIcon.getWidth()-5-comboFont.tileWidth(0)*3,50);
                        DrawUtils.drawDigits(canvas,comboFont,comboValue+"",528-comboFont.tileWidth(0)*3,(comboIcon.getHeight()-comboFont.tileHeight(0))/2+50);
                    }
                    // Timers advance only while the HUD branch runs, so pause (screen 3) freezes
                    // them.
                    comboTimer++;
                    if(comboTimer>50)
                    {
                        comboValue=0;
                    }

                    pulseTimer++;
                    if(pulseTimer%2==0)
                    {
                        pulseCount++;
                    }
                    if(pulseTimer>150)
                    {
                        pulseActive=false;
                    }

                    // Cleared here so a pressed key shows for one frame unless its flag is set
                    // again.
                    buttonFlags=0;
                }

                if(8==GameCore.currentScreenIndex && dialogBox!=null) //仅仅在剧情过场对话中显示
                {
                    // An empty speaker code skips both the portrait and the offset growth.
                    if(!dialogScript[dialogGroup][dialogLine][0].equals(""))
                    {
                        if(dialogScript[dialogGroup][dialogLine][0].equals("0"))
                        {
                            if(speakerLeft!=null)
                            {
                                // The left portrait enters from off-screen at x = offset - width
                                // until that reaches 0. With width 200, offset 75 gives -125; from
                                // offset 200 onward it stays at 0.
                                if(-speakerLeft.getWidth()+dialogOffset<0)
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerLeft,-speakerLeft.getWidth()+dialogOffset,(235-speakerLeft.getHeight()),2);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerLeft,0,(235-speakerLeft.getHeight()),2);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("1")){
                            if(speakerRight1!=null)
                            {
                                // A right portrait enters at x = 533 - offset until it reaches 533
                                // - width. With width 180, offset 100 gives 433; from offset 180
                                // onward it stays at 353.
                                if(533-dialogOffset>533-speakerRight1.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight1,533-dialogOffset,(235-speakerRight1.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight1,533-speakerRight1.getWidth(),(235-speakerRight1.getHeight()),0);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("2")){
                            if(speakerRight2!=null)
                            {
                                if (533-dialogOffset>533-speakerRight2.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight2,533-dialogOffset,(235-speakerRight2.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight2,533-speakerRight2.getWidth(),(235-speakerRight2.getHeight()),0);
                                }
                            }
                        }else if(dialogScript[dialogGroup][dialogLine][0].equals("3")){
                            if(speakerRight3!=null)
                            {
                                if (533-dialogOffset>533-speakerRight3.getWidth())
                                {
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight3,533-dialogOffset,(235-speakerRight3.getHeight()),0);
                                }else{
                                    DrawUtils.drawBitmapAligned(canvas,speakerRight3,533-speakerRight3.getWidth(),(235-speakerRight3.getHeight()),0);
                                }
                            }
                        }
                        // Never reset in this method, so the next slide-in depends on the offset
                        // being set back to 0 before it.
                        dialogOffset+=25;
                    }

                    if(dialogFrameLeft!=null)
                    {
                        DrawUtils.drawBitmap(canvas,dialogFrameLeft,3,320-dialogFrameLeft.getHeight()-2);
                        // The middle strip fills 533 minus twice the right cap's width minus 6.
                        // The left cap's width is not used here.
                        DrawUtils.tileBitmap(canvas,dialogFrameMiddle,dialogFrameLeft.getWidth()+3,320-dialogFrameMiddle.getHeight()-2,533-dialogFrameRight.getWidth()*2-6,dialogFrameMiddle.getHeight());
                        DrawUtils.drawBitmap(canvas,dialogFrameRight,533-dialogFrameRight.getWidth()-3,320-dialogFrameRight.getHeight()-2);
                    }

                    // The text is drawn last so it sits above the frame.
                    dialogBox.draw(canvas,30,248);
                }

                if(17==GameCore.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    // Each row's y is menuTop + menuGap + (menuItemA height + menuGap) * row;
                    // every row uses menuItemA's height.
                    DrawUtils.drawBitmap(canvas,menuIndex==0?menuItemASelected:menuItemA,(533-menuItemA.getWidth())/2,menuTop+menuGap);
                    DrawUtils.drawBitmap(canvas,menuIndex==1?helpButton2:helpButton1,(533-helpButton1.getWidth())/2,menuTop+menuGap+(menuItemA.getHeight()+menuGap));
                    DrawUtils.drawBitmap(canvas,menuIndex==2?menuItemCSelected:menuItemC,(533-menuItemC.getWidth())/2,menuTop+menuGap+(menuItemA.getHeight()+menuGap)*2);
                    DrawUtils.drawBitmap(canvas,menuIndex==3?menuHelpButton2:menuHelpButton1,(533-menuHelpButton1.getWidth())/2,menuTop+menuGap+(menuItemA.getHeight()+menuGap)*3);

                    // Tile 1 sits 3 pixels inside the bottom-right corner of the centered menu
                    // back.
                    menuPanel.drawTile(canvas,1,(533-menuBack.getWidth())/2+menuBack.getWidth()-menuPanel.tileWidth(0)-3,(320-menuBack.getHeight())/2+menuBack.getHeight()-menuPanel.tileHeight(0)-3);
                }

                if(13==GameCore.currentScreenIndex)
                {
                    DrawUtils.drawBitmap(canvas,menuBack,(533-menuBack.getWidth())/2,(320-menuBack.getHeight())/2);
                    // List rows use the stored listWidth and listItemHeight rather than the
                    // bitmaps' own sizes.
                    DrawUtils.drawBitmap(canvas,listItemA,(533-listWidth)/2,listTop+listGap);
                    DrawUtils.drawBitmap(canvas,listItemB,(533-listWidth)/2,listTop+listGap+(listItemHeight+listGap));
                    DrawUtils.drawBitmap(canvas,listItemC,(533-listWidth)/2,listTop+listGap+(listItemHeight+listGap)*2);
                    DrawUtils.drawBitmap(canvas,listItemD,(533-listWidth)/2,listTop+listGap+(listItemHeight+listGap)*3);

                    menuPanel.drawTile(canvas,1,(533-menuBack.getWidth())/2+menuBack.getWidth()-menuPanel.tileWidth(0)-3,(320-menuBack.getHeight())/2+menuBack.getHeight()-menuPanel.tileHeight(0)-3);

                    drawMessage(canvas);
                }
                // Drawn after every battle variant, so it covers all of them.
                if(mainBackDisplay!=null)
                {
                    mainBackDisplay.drawTileClip(canvas,0,0,10,533,320,24);
                }

                break;
            case 6:
                drawStageSelect(canvas);
                drawMessage(canvas);
                break;
            case 7://  游戏初始界面
                // Any exception thrown while drawing the title is swallowed, leaving a partial
                // frame.
                try{
                    if(titleFont!=null)
                    {
                        titleFont.drawTile(canvas,0,(533-titleFont.tileWidth(0))/2,(320-titleFont.tileHeight(0))/2);
                    }
                    if(textN!=null)
                    {
                        textN.draw(canvas,20,60);
                    }
                }catch(Exception ex){
                }
                break;
            case 10:
                DrawUtils.drawBitmap(canvas, backdrop, (533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                DrawUtils.drawBitmap(canvas, infoPanel, (533-infoPanel.getWidth())/2, (320-infoPanel.getHeight())/2);
                break;
            case 11:     // 是否退出 "是""否"
                // Dims the scene with translucent black. The text size set here also changes
                // DrawUtils.textSize, which the y of the two answers reads.
                DrawUtils.fillScreen(canvas, 0xA0000000);
                DrawUtils.setTextSize(32);  //设置绘制字符的大小
                DrawUtils.drawAlignedOutlinedText(canvas, "是否退出", 0xFFFF0000, 0xFFFFFFFF,0,0, 533, 320,170, 3);
                DrawUtils.drawAlignedOutlinedText(canvas, "是", 0xFFFF0000, 0xFFFFFFFF, 8,(320-DrawUtils.textSize)-4, 533,  320,170,20);
                // "否" is right-aligned 8 pixels from the edge using its measured width; "是" sits 8
                // pixels from the left.
                DrawUtils.drawAlignedOutlinedText(canvas, "否", 0xFFFF0000, 0xFFFFFFFF, (533-DrawUtils.measureText("否"))-8,(320-DrawUtils.textSize)-4, 533,  320,170,20);
                break;
            case 14://   商店界面
                DrawUtils.drawBitmap(canvas, backdrop, (533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                DrawUtils.drawBitmap(canvas, shopBack, (533-shopBack.getWidth())/2, (320-shopBack.getHeight())/2);
                // The gold icon is flush with the right edge, and its digits begin 38 pixels right
                // of its left edge.
                DrawUtils.drawBitmap(canvas, goldIcon,(533-goldIcon.getWidth()),2);
                if(maxScore<0)
                {
                    maxScore=0;
                }
                DrawUtils.drawDigits(canvas,frontNumberDisplay,maxScore+"",(533-goldIcon.getWidth())+38,(goldIcon.getHeight()-frontNumberDisplay.tileHeight(0))/2+2);
                // limitM picks which of the two shop items shows its highlighted variant.
                DrawUtils.drawBitmap(canvas,limitM==0?shopItem2:shopItem1,buttonX2,buttonY2);
                DrawUtils.drawBitmap(canvas,limitM==1?shopItem4:shopItem3,buttonX2+buttonWidth2+buttonSpacing,buttonY2);
                if(1==purchaseDialog)
                {
                    int panelX=(533-shopBack2.getWidth())/2;
                    int panelY=(320-shopBack2.getHeight())/2;
                    // Leftover panel height is split into 5 equal gaps around the 4 rows. For a
                    // panel 250 high with rows of 40, 40, 30 and 40, each gap is 20.
                    int rowGap=(shopBack2.getHeight()-panelTitle.getHeight()-leftButton.getHeight()-goldIcon.getHeight()-confirmButton.getHeight())/5;
                    // Leftover width is split into 4 gaps around two arrows and a number two
                    // digits wide.
                    int colGap=(shopBack2.getWidth()-leftButton.getWidth()*2-frontNumberDisplay.tileWidth(0)*2)/4;
                    DrawUtils.drawBitmap(canvas,shopBack2,(533-shopBack2.getWidth())/2,(320-shopBack2.getHeight())/2);
                    if(limitM==0){
                        DrawUtils.drawBitmap(canvas, panelTitle, (533-panelTitle.getWidth())/2, panelY+rowGap);
                    }else{
                        DrawUtils.drawBitmap(canvas, panelTitleAlt, (533-panelTitle.getWidth())/2, panelY+rowGap);
                    }

                    DrawUtils.drawBitmap(canvas, leftButton, panelX+colGap, panelY+rowGap+panelTitle.getHeight()+rowGap);
                    DrawUtils.drawDigits(canvas,frontNumberDisplay,minScore+"",panelX+colGap+leftButton.getWidth()+colGap,panelY+rowGap+panelTitle.getHeight()+rowGap+(leftButton.getHeight()-frontNumberDisplay.tileHeight(0))/2);
                    // The right arrow starts one gap after the space reserved for the two digits.
                    DrawUtils.drawBitmap(canvas, rightButton, colGap+(panelX+colGap+leftButton.getWidth()+colGap+frontNumberDisplay.tileWidth(0)*2), panelY+rowGap+panelTitle.getHeight()+rowGap);
                    DrawUtils.drawBitmap(canvas, goldIcon,(533-goldIcon.getWidth())/2, panelY+rowGap+panelTitle.getHeight()+rowGap+rowGap+rightButton.getHeight());
                    // The shown cost is always 100 times the chosen quantity.
                    DrawUtils.drawDigits(canvas,frontNumberDisplay,minScore*100+"",(533-goldIcon.getWidth())/2+38,panelY+rowGap+panelTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+(goldIcon.getHeight()-frontNumberDisplay.tileHeight(0))/2);
                    // Confirm and cancel sit on the last row, 5 pixels in from the left and right
                    // panel edges.
                    DrawUtils.drawBitmap(canvas, confirmButton, panelX+5, panelY+rowGap+panelTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+rowGap+goldIcon.getHeight());
                    DrawUtils.drawBitmap(canvas, cancelButton, panelX+shopBack2.getWidth()-5-cancelButton.getWidth(), panelY+rowGap+panelTitle.getHeight()+rowGap+rowGap+rightButton.getHeight()+rowGap+goldIcon.getHeight());
                }

                // Tile 1 is placed flush with the bottom-right corner, sized by tile 0's
                // dimensions.
                hintFont.drawTile(canvas,1,(533-hintFont.tileWidth(0)),(320-hintFont.tileHeight(0)));
                drawMessage(canvas);
                break;
            case 15:
                if(chapterBack!=null){
                    DrawUtils.drawBitmap(canvas,chapterBack,(533-chapterBack.getWidth())/2,(320-chapterBack.getHeight())/2);
                }
                if(chapterSprite!=null){
                    chapterSprite.draw(canvas);
                }
                break;
            // backdrop, the three option bitmaps, continueButton and cursorRight are drawn
            // unchecked.
            case 16:
                DrawUtils.drawBitmap(canvas, backdrop,(533-backdrop.getWidth())/2, (320-backdrop.getHeight())/2);
                if(choiceIndex==0)
                {
                    DrawUtils.drawBitmap(canvas,choiceOptionA, (533-choiceOptionA.getWidth())/2, (320-choiceOptionA.getHeight())/2);
                }else if(choiceIndex==1){
                    DrawUtils.drawBitmap(canvas,choiceOptionB, (533-choiceOptionB.getWidth())/2, (320-choiceOptionB.getHeight())/2);
                }else{
                    DrawUtils.drawBitmap(canvas,choiceOptionC, (533-choiceOptionC.getWidth())/2, (320-choiceOptionC.getHeight())/2);
                }
                DrawUtils.drawBitmap(canvas,continueButton,optionX+optionOffset,continueY);
                // The cursor starts optionOffset pixels past the continue button's right edge, at
                // optionX + 2*optionOffset + continueWidth.
                DrawUtils.drawBitmap(canvas,cursorRight,optionX+optionOffset+optionOffset+continueWidth,continueY);
                break;
            case 18:
                drawSubScreen(canvas);
                break;
            case 19:
                // A solid fill first, so no earlier frame shows through behind the info art.
                DrawUtils.fillScreen(canvas, 0xFF123456);
                DrawUtils.drawBitmap(canvas, infoBackAlt,(533-infoBackAlt.getWidth())/2, (320-infoBackAlt.getHeight())/2);
                if(aboutCover!=null)
                {
                    DrawUtils.drawBitmap(canvas,aboutCover,(533-aboutCover.getWidth())/2,(320-aboutCover.getHeight())/2);
                }
                // Changes the shared text size, which also affects any later text drawing.
                DrawUtils.setTextSize(15);
                hintFont.drawTile(canvas,1,(533-hintFont.tileWidth(0)),(320-hintFont.tileHeight(0)));
                break;
            default:
                break;
        }
    }
}
