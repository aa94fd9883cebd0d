/*
 * Renders every screen of a card game with holds, bets, a bank and a progressive jackpot on a MIDP
 * canvas, reading all of its state from the ObdeTix object held in game. The constructor caches
 * the canvas size in static fields and then runs layoutElements once, which writes pixel positions
 * and sizes for the table, cards, panels and dialogs back into game. On each paint, drawInfo
 * switches on game.currentScreen to one screen method, and the in-game screen switches again on
 * game.subState. Most screens stack the same parts: a gradient backdrop with banded edges, a
 * centered outlined box, text from game.textEntries drawn glyph by glyph from font sheet images,
 * and soft key label boxes. Some screens draw only while a dirty flag on game is set and then
 * clear it, and the dealer panel and hold buttons also write timing and message state back into
 * game.
 */
package unnamed;

import com.torretia.framework.GameModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws for ObdeTix; the same object reaches the superclass constructor and the model
 * field.
 */
public final class DeviceKeys extends GameScreen {

    /**
     * Shared game state; nearly every draw method reads positions, images, texts and flags from
     * it, and a few write back into it.
     */
    public ObdeTix game;

    /**
     * Static canvas size and its halves, set in the constructor and by sizeChanged; halfWidth and
     * halfHeight serve as the screen center for nearly all centered drawing.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;

    /**
     * One ring color per band of drawBandedBackdrop, which reads exactly five entries by index.
     */
    public static int[] gradientColors = {7566195, 11645361, 15066597, 6381921, 11645361};
    /**
     * Three-color palettes for the soft key boxes: index 0 is the outer frame, index 1 the upper
     * highlight strip, index 2 the body and marker fill.
     */
    public int[] activeColors = {7370886, 16773823, 16768874};
    public int[] inactiveColors = {5464418, 9277584, 7370886};
    /**
     * Reassigned to a fresh array before each use by drawActionButtons and drawBetSelect, so its
     * starting value matters only until the first of those calls.
     */
    public int[] panelColors = {63737, 10351863, 1762815};
    /**
     * Changed in place by drawHoldButton on every call, then handed to drawNumberBadge as fill,
     * strip and outline colors.
     */
    public int[] cellColors = {2676479, 8581631, 1118481};
    /**
     * Text of the overlay that drawInfo paints over any screen while game.networkBusy is set.
     */
    public String connectingMessage = "CONNECTING TO SERVER. PLEASE WAIT...";

    /**
     * The size fields must be filled before layoutElements runs, because the layout centers
     * elements on halfWidth and places some on screenHeight and halfHeight.
     */
    public DeviceKeys(ObdeTix vp) {
        super(vp);
        this.game = vp;
        this.model = vp;

        screenWidth = getWidth();
        screenHeight = getHeight();
        // Halving by right shift; a 176-pixel width gives 88 and an odd 175 gives 87.
        halfWidth = getWidth() >> 1;
        halfHeight = getHeight() >> 1;
        layoutElements();
    }

    /**
     * Updates only the four static size fields; the game geometry set by layoutElements keeps its
     * constructor-time values, while values computed from screenWidth or halfHeight during drawing
     * follow the new size.
     */
    public final void sizeChanged(int w, int h) {
        screenHeight = h;
        screenWidth = w;
        halfHeight = screenHeight >> 1;
        halfWidth = screenWidth >> 1;
    }

    // Sizes are given in percent of the game's horizontal and vertical scale.
    private final void layoutElements() {
        // Worked example with panelHeight 208: scaleByPercent(9, 208) takes two whole hundreds for
        // 9 + 9 = 18, then adds 9 * 8 / 100 = 0, giving 18 pixels.
        game.lineGap = scaleByPercent(9, game.panelHeight);
        game.cardWidth = scaleByPercent(21, game.panelWidth);
        game.cardHeight = scaleByPercent(34, game.panelHeight);
        // The card pitch is one card width plus a third of it, truncated; a 37-pixel card gives 37
        // + 12 = 49.
        game.cardSpacing = game.cardWidth + game.cardWidth * 33 / 100;
        // Header and logo area share one width: five card pitches plus 44 percent of a card, so
        // they line up with the row of cards.
        game.headerWidth = game.cardSpacing * 5 + game.cardWidth * 44 / 100;
        game.infoBoxHeight = scaleByPercent(29, game.panelHeight);
        game.logoAreaWidth = game.cardSpacing * 5 + game.cardWidth * 44 / 100;
        game.logoAreaHeight = scaleByPercent(11, game.panelHeight);
        game.logoWidth = scaleByPercent(86, game.panelWidth);
        game.logoHeight = scaleByPercent(22, game.panelHeight);
        game.menuLogoWidth = scaleByPercent(117, game.panelWidth);
        game.menuLogoHeight = scaleByPercent(36, game.panelHeight);
        // The felt is one card tall plus a third of a card width, and five pitches plus half a
        // card wide, leaving a margin around the centered cards.
        game.feltHeight = game.cardHeight + game.cardWidth * 33 / 100;
        game.feltWidth = game.cardSpacing * 5 + game.cardWidth * 50 / 100;
        // The message and button panels are sized as fractions of the felt so that they scale with
        // the cards.
        game.messagePanelWidth = game.feltWidth * 95 / 100;
        game.messagePanelHeight = game.feltHeight * 60 / 100;
        game.buttonPanelWidth = game.feltWidth * 85 / 100;
        game.buttonPanelHeight = game.feltHeight * 50 / 100;
        // Each X set here centers its element: half the screen width minus half the element width.
        game.headerX = halfWidth - (game.headerWidth >> 1);
        game.headerY = screenHeight * 7 / 100;
        game.logoAreaX = halfWidth - (game.logoAreaWidth >> 1);
        // These Y positions are fixed pixel values and are not scaled to the screen.
        game.logoY = 54;
        game.menuLogoY = 154;
        game.feltX = halfWidth - (game.feltWidth >> 1);
        // The felt starts below the logo strip plus one lineGap, 45 pixels from the top.
        game.feltY = 45 + game.logoHeight + game.lineGap;
        game.messagePanelX = halfWidth - (game.messagePanelWidth >> 1);
        // Vertical stacking: the message panel sits a quarter card height below the felt, and the
        // button panel one lineGap below the message panel.
        game.messagePanelY = game.feltY + game.feltHeight + game.cardHeight * 25 / 100;
        game.buttonPanelX = halfWidth - game.buttonPanelWidth * 50 / 100;
        game.buttonPanelY = game.messagePanelY + game.messagePanelHeight + game.lineGap;
        game.faceWidth = scaleByPercent(29, game.panelWidth);
        game.faceHeight = scaleByPercent(29, game.panelHeight);
        // The speech bubble begins 5 pixels to the right of the dealer face and takes the rest of
        // the header width.
        game.bubbleX = game.headerX + game.faceWidth + 5;
        game.bubbleWidth = game.headerWidth - game.faceWidth - 5;
        game.bubbleHeight = game.faceHeight;
        game.dialogWidth = screenWidth * 90 / 100;
        game.dialogHeight = screenHeight * 50 / 100;
        game.dialogX = halfWidth - (game.dialogWidth >> 1);
        // 70 percent of the dialog lies above the screen center, which moves the box up; the bet
        // list's second box is drawn below it.
        game.dialogY = halfHeight - game.dialogHeight * 70 / 100;
        // Left edges of text columns 72 and 80 percent of the screen wide, centered on halfWidth.
        game.narrowTextX = halfWidth - (screenWidth * 72 / 100 >> 1);
        game.wideTextX = halfWidth - (screenWidth * 80 / 100 >> 1);
        game.titleY = 18;
    }

    /**
     * Paints the current screen chosen by game.currentScreen; numbers not listed draw nothing.
     * Screens guarded by a dirty flag are painted only on the call where the flag is set, and the
     * flag is cleared right after, so later calls leave that screen untouched.
     */
    public final void drawInfo(Graphics g) {
        switch (game.currentScreen) {
            case 1:
                drawSplash(g);
                break;
            case 2:
                drawTitleScreen(g);
                break;
            case 3:
                // The flag is cleared only after drawing, so a screen that sets it again is
                // painted again on the next call.
                if (game.optionsDirty) {
                    drawOptionsMenu(g);
                    game.optionsDirty = false;
                }
                break;
            case 4:
                if (game.helpMenuDirty) {
                    drawHelpMenu(g);
                    game.helpMenuDirty = false;
                }
                break;
            case 5: {
                // Screen 5 gets its backdrop here because drawMessageDialog paints only the box,
                // text and soft keys.
                drawGradientBackdrop(g, 6138311, 544620, gradientColors);
                drawMessageDialog(g, halfHeight - 15, 483717, 10085627, game.textEntries[21], -2);
                break;
            }
            case 6:
                if (game.aboutDirty) {
                    drawAboutScreen(g);
                    game.aboutDirty = false;
                }
                break;
            case 15:
                drawGameScreen(g);
                break;
            case 17:
                drawIntro(g);
                break;
            case 18:
                drawNameEntry(g);
                break;
            case 19:
                drawBankMenu(g);
                break;
            case 20:
                drawOnlineBank(g);
                break;
            case 21:
                drawLocalBank(g);
                break;
            case 22:
                drawBalance(g);
                break;
            case 23:
                if (game.helpPageDirty) {
                    // Screens 23 to 25 are the three help topics and share helpPageDirty; the
                    // topic index is the screen number minus 23.
                    drawHelpPage(g, 0);
                    game.helpPageDirty = false;
                }
                break;
            case 24:
                if (game.helpPageDirty) {
                    drawHelpPage(g, 1);
                    game.helpPageDirty = false;
                }
                break;
            case 25:
                if (game.helpPageDirty) {
                    drawHelpPage(g, 2);
                    game.helpPageDirty = false;
                }
                break;
            case 26:
                drawSoundPrompt(g);
                break;
            case 27:
                drawStatusDialog(g);
                break;
            case 28:
                drawConfirmTransaction(g, 483717, 10085627);
                break;
            case 29:
                drawResumePrompt(g);
                break;
            case 30:
                drawJackpotUpdate(g, halfHeight - 18, 483717, 10085627, 0);
                break;
            case 31:
                drawPendingTransaction(g, 483717, 10085627);
                break;
            case 32:
                // The backdrop is drawn here because drawPayTable paints only its box; when the
                // pay table comes from the game screen, that screen's own backdrop is underneath.
                if (game.payTableDirty) {
                    drawGradientBackdrop(g, 6138311, 544620, gradientColors);
                    drawPayTable(g);
                    game.payTableDirty = false;
                }
                break;
            case 33:
                drawJackpotWin(g, halfHeight - 18, 483717, 10085627, 15);
                break;
            case 34:
                drawConnectPrompt(g, halfHeight - 18, 483717, 10085627, -10);
                break;
            default:
                break;
        }

        // Drawn last so that the connecting dialog, with its own full backdrop, covers whatever
        // screen was painted above.
        if (game.networkBusy) {
            drawConnectingDialog(g);
        }
    }

    /**
     * Computes percent * value / 100 by taking away 100 at a time and adding percent for each
     * whole hundred, so the only product is percent times the remainder below 100. Example:
     * scaleByPercent(21, 176) adds 21 once, then 21 * 76 / 100 = 15, giving 36. A value below 100,
     * including a negative one, skips the loop.
     */
    private static int scaleByPercent(int percent, int value) {
        int acc = 0;
        while (value >= 100) { //compute via repeated addition
            value -= 100;
            acc += percent;
        }
        acc += percent * value / 100;

        return acc;
    }

    /**
     * Runs when the canvas is hidden; only in sub-state 1 does it mark the game for resuming, put
     * subState back to returnState and switch to screen 29, the resume prompt. Any other sub-state
     * is left as it is.
     */
    public final void hideNotify() {
        if (game.subState == 1) {
            game.resumeGame = true;
            game.subState = game.returnState;
            game.setScreen(29);
        }
    }

    /**
     * Draws three filled bars, each 2 pixels narrower per side than the one before, vertically
     * centered on y + imgYOffset, with a one-pixel outline just outside them. The image is
     * centered on halfWidth rather than on x, using anchor 3, which is HCENTER with VCENTER.
     */
    private static void drawHeaderBar(Graphics g, Image img, int x, int y, int w, int h, int imgYOffset) {
        g.setColor(1118481);
        g.drawRect(x - 1, y + imgYOffset - h / 2 - 1, w + 1, h + 1);
        g.setColor(14890343);
        g.fillRect(x, y + imgYOffset - h / 2, w, h);
        g.setColor(16493317);
        g.fillRect(x + 2, y + imgYOffset - h / 2, w - 4, h);
        g.setColor(16773119);
        g.fillRect(x + 4, y + imgYOffset - h / 2, w - 8, h);
        g.drawImage(img, halfWidth, y + imgYOffset, 3);
    }

    /**
     * The gradient fills the whole screen first, so the edge bands and corner images drawn after
     * it stay visible on top.
     */
    private final void drawGradientBackdrop(Graphics g, int topRgb, int bottomRgb, int[] gradientPalette) {
        drawVerticalGradient(g, topRgb, bottomRgb);
        drawBandedBackdrop(g, game.borderThickness, gradientPalette);
    }

    private final void drawCursor(Graphics g, int x, int y) {
        // Anchor 20 is TOP with LEFT, so x and y mark the cursor image's top-left corner.
        g.drawImage(game.images[10], x, y, 20);
    }

    // Each channel steps one unit per two-pixel row toward the bottom color.
    private final void drawVerticalGradient(Graphics g, int topRgb, int bottomRgb) {
        // Splits both colors into 0-255 channels so that each channel can be stepped on its own.
        int red = (topRgb & 0xff0000) >> 16;
        int green = (topRgb & 0xff00) >> 8;
        int blue = topRgb & 0xff;
        int endRed = (bottomRgb & 0xff0000) >> 16;
        int endGreen = (bottomRgb & 0xff00) >> 8;
        int endBlue = bottomRgb & 0xff;
        // Paints two-pixel rows from the top. A channel drops by one per row until it is no longer
        // above the bottom value; with top red 100 and bottom red 90, rows 0 and 1 get 100, rows 2
        // and 3 get 99, and from row 20 on red stays at 90.
        for (int y = 0; y < getHeight(); y += 2) {
            g.setColor(red, green, blue);
            g.fillRect(0, y, getWidth(), 2);
            if (red > endRed) {
                red--;
            }
            if (green > endGreen) {
                green--;
            }
            if (blue > endBlue) {
                blue--;
            }
        }
    }

    private final void drawConfirmTransaction(Graphics g, int borderColor, int fillColor) {
        // Confirmation layout: backdrop, a centered box of 75 by 45 percent, textEntries[87] below
        // the screen center, and soft keys textEntries[11] and textEntries[12], both active.
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 75 / 100, screenHeight * 45 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[87], 0, game.wideTextX + 4, halfHeight - 20,
                screenWidth * 75 / 100, screenHeight * 45 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }

    private final void drawPendingTransaction(Graphics g, int borderColor, int fillColor) {
        // Same layout as the confirmation screen with a taller box of 80 by 70 percent, text
        // starting 40 pixels above center, and textEntries[88] and textEntries[8] on the soft
        // keys.
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 70 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[89], 0, game.wideTextX + 4, halfHeight - 40,
                screenWidth * 75 / 100, screenHeight * 70 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[88], 1, game.textEntries[8], 1, activeColors, inactiveColors);
    }

    private final void drawStatusDialog(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 60 / 100, 483717, 10085627, 0);
        // The body is game.message, so the text shown depends on whatever the game last stored
        // there.
        drawWrappedText(g, game.fontImages, game.message, 0, game.narrowTextX + 2, halfHeight - 28,
                screenWidth * 72 / 100, screenHeight * 45 / 100, 1, -2, 17);

        String rightText;
        // Only the right soft key is shown; its label is textEntries[7] when pendingAction is 2
        // and textEntries[10] otherwise.
        if (game.pendingAction == 2) {
            rightText = game.textEntries[7];
        } else {
            rightText = game.textEntries[10];
        }
        drawMarkedLabels(g, null, 1, rightText, 1, activeColors, inactiveColors);
    }

    private final void drawConnectingDialog(Graphics g) {
        // Has no soft keys, since it is drawn over another screen while the network is busy.
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 70 / 100, screenHeight * 30 / 100, 483717, 10085627, 0);
        drawWrappedText(g, game.fontImages, connectingMessage, 0, game.narrowTextX + 2, halfHeight - 14,
                screenWidth * 72 / 100, screenHeight * 35 / 100, 1, -2, 17);
    }

    private final void drawMessageDialog(Graphics g, int y, int borderColor, int fillColor, String text, int yAdj) {
        // The box is always centered on the screen; y only places the text, whose top is y - yAdj,
        // so a negative yAdj moves the text down. Example: y = halfHeight - 15 with yAdj -2 puts
        // the text top at halfHeight - 13.
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 45 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, text, 0, game.wideTextX + 5, y - yAdj,
                screenWidth * 75 / 100, screenHeight * 45 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }

    private final void drawResumePrompt(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        // With yAdj 5 the resume text starts at halfHeight - 20, higher than in the other dialogs
        // that share this layout.
        drawMessageDialog(g, halfHeight - 15, 483717, 10085627, game.textEntries[18], 5);
    }

    private static void drawOutlinedRect(Graphics g,
                                         int cx, int cy,
                                         int width, int height,
                                         int borderColor, int fillColor,
                                         int strokeStyle) {
        // (cx, cy) is the center. The fill comes first so the outline stays on top; in MIDP
        // drawRect covers one pixel more than fillRect to the right and below. The stroke style
        // stays set on g after this returns.
        g.setColor(fillColor);
        g.fillRect(cx - (width >> 1), cy - (height >> 1), width, height);
        g.setColor(borderColor);
        g.setStrokeStyle(strokeStyle);
        g.drawRect(cx - (width >> 1), cy - (height >> 1), width, height);
    }

    // Outline drawn "thickness" pixels wide, centered on the rectangle's edges.
    private static void drawThickFrame(Graphics g,
                                       int x, int y,
                                       int w, int h,
                                       int thickness) {
        // Example with thickness 4: offset starts at -2, becomes -1 because 4 is even, and rings
        // are drawn at offsets -1, 0, 1 and 2. Subtracting the offset from the top-left, a
        // negative offset moves a ring inward and a positive one outward. Thickness 3 starts at -1
        // and draws -1, 0 and 1.
        int right = x + w;
        int bottom = y + h;
        int offset = -thickness / 2;
        if (thickness % 2 == 0) {
            offset++;
        }
        for (int i = 0; i < thickness; i++) {
            g.drawLine(x - offset, y - offset, right + offset, y - offset);
            g.drawLine(x - offset, y + h + offset, right + offset, y + h + offset);
            g.drawLine(x - offset, y - offset, x - offset, bottom + offset);
            g.drawLine(x + w + offset, y - offset, x + w + offset, bottom + offset);
            offset++;
        }
    }

    private final void drawBandedBackdrop(Graphics g, int thickness, int[] ringColors) {
        // Draws thickness / 100 one-pixel rings per band for five bands, each ring one pixel
        // further in on every side; a thickness of 250 gives 2 rings per band, for 10 in all.
        // Below 100, no rings are drawn.
        int left = 0;
        int top = 0;
        int w = screenWidth;
        int h = screenHeight;
        for (int band = 0; band < 5; band++) {
            for (int i = 0; i < thickness / 100; i++) {
                g.setColor(ringColors[band]);
                g.drawRect(left, top, w, h);
                left++;
                top++;
                w -= 2;
                h -= 2;
            }
        }
        // The four corner images are anchored TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT and BOTTOM|LEFT,
        // so each one sits flush in its corner.
        g.drawImage(game.images[6], 0, 0, 20);
        g.drawImage(game.images[7], screenWidth, 0, 24);
        g.drawImage(game.images[9], screenWidth, screenHeight, 40);
        g.drawImage(game.images[8], 0, screenHeight, 36);
    }

    private static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Slot 3 of each array is scratch space for the swaps below, which is why the arrays hold
        // four entries for three corners.
        int[] xs = new int[4];
        int[] ys = new int[4];
        xs[0] = x1;
        xs[1] = x2;
        xs[2] = x3;
        ys[0] = y1;
        ys[1] = y2;
        ys[2] = y3;
        // sort the corners by x, slot 3 is used for swapping
        if (xs[0] > xs[1]) {
            xs[3] = xs[1];
            ys[3] = ys[1];
            xs[1] = xs[0];
            ys[1] = ys[0];
            xs[0] = xs[3];
            ys[0] = ys[3];
        }
        if (xs[1] > xs[2]) {
            xs[3] = xs[2];
            ys[3] = ys[2];
            xs[2] = xs[1];
            ys[2] = ys[1];
            xs[1] = xs[3];
            ys[1] = ys[3];
        }
        if (xs[0] > xs[1]) {
            xs[3] = xs[1];
            ys[3] = ys[1];
            xs[1] = xs[0];
            ys[1] = ys[0];
            xs[0] = xs[3];
            ys[0] = ys[3];
        }
        // Doubling the y difference and adding one, then halving after the division, rounds each
        // edge's y step instead of truncating it. Example: corners (0,0), (4,8), (8,0) at x = 2
        // give 17 * 2 / 4 / 2 = 4 on one edge and 0 on the other, so that column is filled from y
        // 0 to 4.
        int dy01 = (ys[1] - ys[0]) * 2 + 1;
        int dx01 = xs[1] - xs[0];
        int dy02 = (ys[2] - ys[0]) * 2 + 1;
        int dx02 = xs[2] - xs[0];
        int dy12 = (ys[2] - ys[1]) * 2 + 1;
        int dx12 = xs[2] - xs[1];
        // Spans for the left part, from the leftmost corner up to but not including the middle
        // corner's x; skipped when the first two corners share an x.
        if (dx01 != 0 && dx02 != 0) {
            for (int i = 0; i < dx01; i++) {
                int x = i + xs[0];
                g.drawLine(x, dy01 * i / dx01 / 2 + ys[0], x, dy02 * i / dx02 / 2 + ys[0]);
            }
        }
        // Spans for the right part, from the middle corner's x through the rightmost corner; the
        // long edge is measured from the leftmost corner, which is why dx01 is added to i.
        if (dx12 != 0 && dx02 != 0) {
            for (int i = 0; i <= dx12; i++) {
                int x = i + xs[1];
                g.drawLine(x, dy12 * i / dx12 / 2 + ys[1], x, dy02 * (i + dx01) / dx02 / 2 + ys[0]);
            }
        }
    }

    public final void drawText(Graphics g,
                               Image[] fontSheets,
                               String text,
                               int x, int y,
                               int spacing,
                               int anchor) {
        // Every glyph cell is one sixteenth of the first sheet's width and as tall as that sheet;
        // the other sheets must use the same cell size for the clipping below to line up.
        char[] chars = text.toCharArray();
        int glyphWidth = fontSheets[0].getWidth() / 16;
        int height = fontSheets[0].getHeight();
        int sheet = 0;
        int column = 0;
        // Vertical anchor bits move y so that glyphs are always drawn from their top edge; with
        // neither BOTTOM nor VCENTER set, y is the top.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // Multiplication binds tighter than shift, so the whole advance is halved. Example: 4
            // characters with 6-pixel glyphs and spacing 1 move x left by 28 >> 1 = 14.
            x -= chars.length * (glyphWidth + spacing) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= chars.length * (glyphWidth + spacing);
        }
        int penX = x;
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            // pick the sheet and the glyph's column within it; other characters reuse the previous glyph
            if (ch > '\u001f' && ch < '0') {
                sheet = 0;
                column = ch - 32;
            } else if (ch > '/' && ch < ':') {
                sheet = 1;
                column = ch - 48;
            } else if (ch > '9' && ch < 'A') {
                sheet = 2;
                column = ch - 58;
            } else if (ch > '@' && ch < 'N') {
                sheet = 3;
                column = ch - 65;
            } else if (ch > 'M' && ch < '[') {
                sheet = 4;
                column = ch - 78;
            } else if (ch > 'Z' && ch < 'a') {
                sheet = 5;
                column = ch - 91;
            } else if (ch == '\u00d1') {
                sheet = 6;
                column = 0;
            } else if (ch == '\u00a9') {
                sheet = 6;
                column = 1;
            } else if (ch > '`' && ch < '{') {
                sheet = 7;
                column = ch - 97;
            }
            int cellWidth = glyphWidth;
            if (ch == '\u00a9') {
                cellWidth++;
            }
            // Clipping to one cell and shifting the sheet left by column * glyphWidth shows a
            // single glyph from the strip.
            g.setClip(penX, y, cellWidth, height);
            g.drawImage(fontSheets[sheet], penX - column * glyphWidth, y, 20);
            penX += cellWidth + spacing;
        }
        // Resets the clip to the whole canvas, so any clip the caller had set is gone after a
        // call.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void drawButtonList(Graphics g,
                                String[] labels,
                                int selection,
                                int x, int y,
                                int rowHeight,
                                int mode) {
        // Bit 8 of mode right-aligns and, if it is absent, bit 1 centers; this alignment is used
        // only by the list branch.
        int align = Graphics.LEFT;
        if ((mode & 8) == 8) {
            align = Graphics.RIGHT;
        } else if ((mode & 1) == 1) {
            align = Graphics.HCENTER;
        }
        // Each test needs all bits of its mask set. A mode holding every bit of 450 draws all
        // labels one rowHeight apart; else a mode holding every bit of 465 draws only
        // labels[selection], centered on (x, y). Any other mode draws nothing.
        if ((mode & 0x1c2) == 450) {
            for (int i = 0; i < labels.length; i++) {
                drawText(g, game.fontImages, labels[i], x, y + i * rowHeight, 1, Graphics.TOP | align);
            }
            return;
        }
        if ((mode & 0x1d1) == 465) {
            drawText(g, game.fontImages, labels[selection], x, y, 1, 3);
        }
    }

    // Soft key label at the bottom: side 1 is the right corner, otherwise the left one.
    private final void drawLabelBox(Graphics g,
                                    String labelText, String markerText,
                                    int[] colors,
                                    int side) {
        // The box width gives each character glyphWidth + 2 plus two extra glyph widths for the
        // marker; with 6-pixel glyphs, "OK" gives 16 + 12 = 28. Side 1 puts the box flush right,
        // one pixel in from the edge; any other side puts it at x 0.
        int length = labelText.length();
        int boxWidth = (game.glyphWidth + 2) * length + (game.glyphWidth << 1);
        int boxHeight = game.glyphHeight - 3;
        int markerWidth = game.glyphWidth + 4;
        int boxX = side == 1 ? screenWidth - boxWidth - 1 : 0;
        int boxY = screenHeight - boxHeight - 1;
        int markerX = boxX + (markerWidth >> 1) + 1;
        // The label is centered in the part of the box to the right of the marker cell.
        int labelX = boxX + markerWidth + (boxWidth - markerWidth >> 1);
        int centerY = boxY + (boxHeight >> 1);
        g.setColor(colors[0]);
        // Paint order matters: the thick frame first, then the body covers its inner rings, then
        // the strip, the outline and the label. The marker cell is filled last over the box's left
        // end before its own character.
        drawThickFrame(g, boxX, boxY, boxWidth, boxHeight, 4);
        g.setColor(colors[2]);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(colors[1]);
        g.fillRect(boxX, boxY + 2, boxWidth, boxHeight / 3);
        g.setColor(1118481);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        drawText(g, game.fontImages, labelText, labelX + 1, centerY, 1, 3);
        g.setColor(colors[2]);
        g.fillRect(boxX, boxY, markerWidth, boxHeight);
        g.setColor(1118481);
        g.drawRect(boxX, boxY, markerWidth, boxHeight);
        drawText(g, game.fontImages, markerText, markerX, centerY, 1, 3);
    }

    private final void drawMarkedLabels(Graphics g,
                                        String leftText, int leftMode,
                                        String rightText, int rightMode,
                                        int[] activePalette, int[] inactivePalette) {
        // Mode 1 picks the active palette and any other value the inactive one; a null text draws
        // no box for that side. The left box always carries "*" and the right box "#".
        if (leftMode == 1) {
            if (leftText != null) {
                drawLabelBox(g, leftText, "*", activePalette, 2);
            }
        } else if (leftText != null) {
            drawLabelBox(g, leftText, "*", inactivePalette, 2);
        }

        if (rightMode == 1) {
            if (rightText != null) {
                drawLabelBox(g, rightText, "#", activePalette, 1);
            }
        } else if (rightText != null) {
            drawLabelBox(g, rightText, "#", inactivePalette, 1);
        }
    }

    private void drawSelectionBar(Graphics g,
                                  String label, int number,
                                  int centerX, int centerY,
                                  int width,
                                  int[] colors) {
        g.setColor(colors[1]);
        // The bar is glyphHeight tall and centered on (centerX, centerY); the lower color fills
        // it, and the upper color covers the top 40 percent as a strip.
        g.fillRect(centerX - (width >> 1) + 1, centerY - (game.glyphHeight >> 1) + 1, width - 1, game.glyphHeight - 1);
        g.setColor(colors[0]);
        g.fillRect(centerX - (width >> 1) + 1, centerY - (game.glyphHeight >> 1) + 2, width - 2, game.glyphHeight * 40 / 100);
        g.setColor(1118481);
        g.drawRect(centerX - (width >> 1), centerY - (game.glyphHeight >> 1), width, game.glyphHeight);
        // The label starts three glyph widths right of the bar's left edge, leaving room for the
        // number pill drawn next.
        drawText(g, game.fontImages, label, centerX + game.glyphWidth * 3 - (width >> 1), centerY - (game.glyphHeight >> 1), 1, 20);
        g.setColor(16773119);
        drawNumberPill(g, number, centerX, centerY, width, 16773119);
    }

    private void drawDisabledButton(Graphics g, String label, int number, int centerX, int centerY, int width) {
        // Same geometry as drawSelectionBar, but with fixed colors for the bar and the pill
        // instead of a palette.
        g.setColor(11713210);
        g.fillRect(centerX - (width >> 1) + 1, centerY - (game.glyphHeight >> 1) + 1, width - 1, game.glyphHeight - 1);
        g.setColor(11713210);
        g.fillRect(centerX - (width >> 1) + 1, centerY - (game.glyphHeight >> 1) + 2, width - 2, game.glyphHeight * 40 / 100);
        g.setColor(1118481);
        g.drawRect(centerX - (width >> 1), centerY - (game.glyphHeight >> 1), width, game.glyphHeight);
        drawText(g, game.fontImages, label, centerX + game.glyphWidth * 3 - (width >> 1), centerY - (game.glyphHeight >> 1), 1, 20);
        g.setColor(5464418);
        drawNumberPill(g, number, centerX, centerY, width, 5464418);
    }

    private final void drawNumberBadge(Graphics g,
                                       int number,
                                       int[] colors,
                                       int x, int y,
                                       int width, int height) {
        // (x, y) is the top-left corner; the number is centered in the badge, one pixel right of
        // the exact center.
        int centerX = x + (width >> 1);
        int centerY = y + (height >> 1);
        g.setColor(colors[0]);
        g.fillRect(x + 1, y + 1, width - 1, height - 1);
        g.setColor(colors[1]);
        g.fillRect(x, y + 2, width, height / 6);
        g.setColor(colors[2]);
        g.drawRect(x, y, width, height);
        drawText(g, game.fontImages, Integer.toString(number), centerX + 1, centerY, 1, 3);
    }

    private final void drawNumberedLabel(Graphics g,
                                         int number, String text,
                                         int[] colors,
                                         int x, int y,
                                         int side) {
        // Side 1 sizes the box to the text; any other side adds one glyph slot, which makes the
        // box wider.
        int length = side == 1 ? text.length() : text.length() + 1;
        int boxWidth = (game.glyphWidth + 2) * length + (game.glyphWidth << 1);
        int boxHeight = game.glyphHeight - 1;
        int numberWidth = game.glyphWidth + 4;
        int numberX = x + (numberWidth >> 1) + 1;
        int textX = x + numberWidth + (boxWidth - numberWidth >> 1);
        int centerY = y + (boxHeight >> 1);
        // Unlike drawLabelBox there is no thick frame: body, highlight strip and outline come
        // first, then the number cell is filled over the left end.
        g.setColor(colors[0]);
        g.fillRect(x + 1, y, boxWidth - 1, boxHeight);
        g.setColor(colors[1]);
        g.fillRect(x, y + 2, boxWidth, boxHeight / 3);
        g.setColor(1118481);
        g.drawRect(x, y, boxWidth, boxHeight);
        drawText(g, game.fontImages, text, textX + 1, centerY, 1, 3);
        g.setColor(colors[2]);
        g.fillRect(x + 1, y + 1, numberWidth - 1, boxHeight - 1);
        g.setColor(1118481);
        g.drawRect(x, y, numberWidth, boxHeight);
        drawText(g, game.fontImages, Integer.toString(number), numberX, centerY, 1, 3);
    }

    private final void drawNumberPill(Graphics g, int number, int centerX, int centerY, int width, int fillColor) {
        g.setColor(fillColor);
        // The pill is a 10-pixel-wide box at the left end of a bar that is width wide and centered
        // on centerX; the number is centered about half a glyph plus 3 pixels in.
        g.fillRect(centerX - (width >> 1) + 1, centerY - (game.glyphHeight >> 1) + 1, 9, game.glyphHeight - 1);
        g.setColor(1118481);
        g.drawRect(centerX - (width >> 1), centerY - (game.glyphHeight >> 1), 10, game.glyphHeight);
        drawText(g, game.fontImages, Integer.toString(number), centerX - (width >> 1) + (3 + game.glyphWidth / 2), centerY, 1, 3);
    }

    private final void drawTitleBanner(Graphics g, int y, int thickness, String text) {
        // The text box allows glyphWidth + 1 per character, matching drawText's advance with
        // spacing 1, plus one glyph of padding on each side.
        int length = text.length();
        int boxWidth = (game.glyphWidth + 1) * length + (game.glyphWidth << 1);
        int boxHeight = game.glyphHeight;
        int barWidth = screenWidth * 85 / 100;
        int[] colors = {14283257, 10085627, 4227992};
        int rowY = y - 1;
        // Draws thickness / 100 one-pixel rows per color, three colors stacked from y - 1, across
        // a bar 85 percent of the screen wide.
        for (int band = 0; band < 3; band++) {
            g.setColor(colors[band]);
            for (int i = 0; i < thickness / 100; i++) {
                g.fillRect(halfWidth - (barWidth >> 1), rowY++, barWidth, 1);
            }
        }
        g.setColor(colors[2]);
        // Each color is painted twice, once at full size and once 2 pixels wider and 2 pixels
        // shorter, which cuts off the box corners; each += and -= pair puts the sizes back.
        g.fillRect(halfWidth - (boxWidth >> 1), y - (boxHeight >> 1), boxWidth, boxHeight);
        boxWidth += 2;
        boxHeight -= 2;
        g.fillRect(halfWidth - (boxWidth >> 1), y - (boxHeight >> 1), boxWidth, boxHeight);
        boxWidth -= 2;
        boxHeight += 2;
        g.setColor(colors[1]);
        g.fillRect(halfWidth - (boxWidth >> 1), y - (boxHeight >> 1), boxWidth, boxHeight - 1);
        boxWidth += 2;
        boxHeight -= 2;
        g.fillRect(halfWidth - (boxWidth >> 1), y - (boxHeight >> 1), boxWidth, boxHeight - 1);
        boxWidth -= 2;
        boxHeight += 2;
        int shineWidth = boxWidth * 95 / 100;
        g.setColor(colors[0]);
        // A one-pixel line at 95 percent of the box width, just inside its top edge, then the text
        // centered on y.
        g.fillRect(halfWidth - (shineWidth >> 1), y - (boxHeight >> 1) + 1, shineWidth, 1);
        drawText(g, game.fontImages, text, halfWidth, y, 1, 3);
    }

    private final void drawHoldButton(Graphics g, int index, long now) {
        // Uses the same x formula as drawCard, so each badge sits above its card. Example: index 0
        // in a five-card hand is two card pitches left of center, minus half a card.
        int x = halfWidth + game.cardSpacing * (index - (game.hand.length >> 1)) - (game.cardWidth >> 1);
        int y = game.messagePanelY - 4;
        if (game.holds[index]) {
            cellColors[0] = 15466255;
            cellColors[1] = 14090056;
        } else {
            cellColors[0] = 2676479;
            cellColors[1] = 8581631;
        }
        cellColors[2] = 0;
        if (game.subState == 0) {
            // In sub-state 0, a card marked in winMask blinks while the dealer message is still
            // showing, but only from 3 seconds after the deal. Any other card in sub-state 0 gets
            // the fixed look with a set outline color.
            if (game.dealt && game.winMask[index] && now - game.lastMessageTime < game.messageDuration) {
                // suggested holds blink once the deal has settled
                if ((now - game.lastInputTime) / 250L % 2L == 0L && now - game.lastDealTime > 3000L) {
                    cellColors[0] = 15466255;
                    cellColors[1] = 14090056;
                } else {
                    cellColors[0] = 11119017;
                    cellColors[1] = 13487565;
                }
            } else {
                cellColors[0] = 11119017;
                cellColors[1] = 13487565;
                cellColors[2] = 4605510;
            }
        }
        drawNumberBadge(g, index + 1, cellColors, x, y, game.cardWidth, game.glyphHeight);
        // The hold cursor appears only in sub-state 1 with holdMode 1, over the card at
        // game.cursor.
        if (game.subState == 1 && game.holdMode == 1 && game.cursor == index) {
            drawCursor(g, x + (game.cardWidth >> 1), y + (game.glyphHeight >> 1));
        }
    }

    private final void drawTableSurface(Graphics g) {
        int x = game.messagePanelX;
        int y = game.messagePanelY;
        int w = game.messagePanelWidth;
        int h = game.messagePanelHeight;
        // Rows from three quarters of the height down, and the top row, are pulled in by one
        // percent of the width on each side, making a bevel.
        int bevelY = h * 3 / 4;
        int inset = w / 100;
        g.setColor(6259903);
        for (int row = 0; row < h; row++) {
            int left = x;
            int right = x + w;
            if (row == 0 || row >= h * 3 / 4) {
                left += inset;
                right -= inset;
            }
            g.drawLine(left, y + row, right, y + row);
        }
        g.setColor(5469609);
        // The second color covers rows 1 up to just under half the height.
        for (int row = 1; row < h >> 1; row++) {
            g.drawLine(x, y + row, x + w, y + row);
        }
        // Highlight and shadow lines on all four sides follow the narrowed outline, stepping in by
        // inset at bevelY.
        g.drawLine(x + 1, y + 1, x + 1, y + bevelY - 1);
        g.drawLine(x + inset, y + bevelY, x + inset, y + h - 1);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + bevelY);
        g.drawLine(x - inset + w, y + 1 + bevelY, x - inset + w, y + h - 1);
        g.drawLine(x + inset, y + h - 1, x + w - inset, y + h - 1);
        g.setColor(1777448);
        g.drawLine(x + 1, y, x + w - 1, y);
        g.drawLine(x, y + 1, x, y + bevelY);
        g.drawLine(x + inset, y + bevelY, x + inset, y + h - 1);
        g.drawLine(x, y + bevelY, x + inset, y + bevelY);
        g.setColor(9608373);
        g.drawLine(x + w, y + 1, x + w, y + bevelY);
        g.drawLine(x - inset + w, y + bevelY, x - inset + w, y + h - 1);
        g.drawLine(x + w - inset, y + bevelY, x + w, y + bevelY);
        g.drawLine(x + inset, y + h, x + w - inset, y + h);
        // The label is positioned as though it were four glyphs wide and placed at three fifths of
        // the panel height, whatever textEntries[22] holds.
        drawText(g, game.fontImages, game.textEntries[22], halfWidth - (4 * game.glyphWidth - 1 >> 1),
                game.messagePanelY + h * 3 / 5 - (game.glyphHeight >> 1) + 2, 1, 0);
    }

    private final void drawActionButtons(Graphics g) {
        int x = game.buttonPanelX;
        int y = game.buttonPanelY;
        int w = game.buttonPanelWidth;
        int h = game.buttonPanelHeight;
        // A two-color edge, one color on top and left and the other on right and bottom, makes the
        // button panel look sunken.
        g.setColor(1777448);
        g.drawLine(x + 1, y, x + w, y);
        g.drawLine(x, y + 1, x, y + h - 1);
        g.setColor(9608373);
        g.drawLine(x + w, y + 1, x + w, y + h - 1);
        g.drawLine(x + 1, y + h, x + w, y + h);
        panelColors = new int[] {63737, 10351863, 1762815};

        String playText;
        // The left button is labelled 7, showing textEntries[15] in sub-state 0 and
        // textEntries[16] otherwise.
        if (game.subState == 0) {
            playText = game.textEntries[15];
        } else {
            playText = game.textEntries[16];
        }
        drawNumberedLabel(g, 7, playText, panelColors, x + 5, y + 4, 1);
        if (game.cursor == 0 && game.holdMode == 0) {
            drawCursor(g, x + w * 32 / 100, y + 5);
        }

        // The bet button uses the inactive palette when ObdeTix.betAmount(0) is more than
        // bankBalance in compete mode, or when the sub-state is anything but 0.
        if (ObdeTix.betAmount(0) > game.bankBalance && game.competeMode) {
            panelColors = new int[] {11648191, 13225421, 5464418};
        } else if (game.subState == 0) {
            panelColors = new int[] {63737, 10351863, 1762815};
        } else {
            panelColors = new int[] {11648191, 13225421, 5464418};
        }
        drawNumberedLabel(g, 9, game.textEntries[17], panelColors, x + 12 + (w >> 1), y + 4, 2);
        // The cursor sits under whichever button game.cursor selects, but only while holdMode is
        // 0.
        if (game.cursor == 1 && game.holdMode == 0) {
            drawCursor(g, x + w * 87 / 100, y + 5);
        }
    }

    private final void drawDealerPanel(Graphics g) {
        long elapsed = System.currentTimeMillis() - game.lastMessageTime;
        int count = game.dealerMessages.length;
        // Each dealer message gets an equal share of messageDuration. Example: 6000 ms and 3
        // messages give 2000 ms steps; at 2500 ms elapsed, i = 2 is the first with 2000 * i >
        // 2500, so frame 1 is shown. Once the time has run out no step matches and frame stays 0.
        long step = game.messageDuration / count;
        int frame = 0;
        int infoWidth = screenWidth - (game.faceWidth + game.headerX) - 17;
        for (int i = 1; i <= count; i++) {
            if (step * i > elapsed) {
                frame = i - 1;
                break;
            }
        }
        g.setColor(1118481);
        // After the message time, the face is drawn before the info box; while a message is
        // showing it is drawn later, together with the bubble that covers the box.
        if (elapsed >= game.messageDuration) {
            g.drawImage(game.images[0], game.headerX, game.headerY, 0);
            g.drawRect(game.headerX, game.headerY, game.faceWidth, game.faceHeight);
        }

        // the info box alternates between bank/bet and, online, the progressive jackpot
        String line1 = "";
        String line2 = "";
        int pages = 2;
        if (game.competeMode) {
            pages++;
        }
        // Changes page every 2 seconds counted from lastInputTime. Pages 0 and 1 both show bank
        // and bet, so with the third, compete-mode page the jackpot shows one third of the time,
        // and outside compete mode it never shows.
        switch ((int) ((System.currentTimeMillis() - game.lastInputTime) / 2000L % pages)) {
            case 0:
            case 1:
                line1 = game.textEntries[2] + ":$" + formatMoney("" + game.bankBalance);
                line2 = game.textEntries[17] + ":" + game.textEntries[52 + game.betLevel];
                break;
            case 2:
                line1 = "PROGRESSIVE";
                line2 = "JACKPOT:$" + formatMoney("" + game.progressiveJackpot);
                break;
            default:
                break;
        }
        g.setColor(2848160);
        // The info box's two outlines, drawn in two colors, sit just outside the bubble area, to
        // the right of the face.
        g.drawRect(game.bubbleX - 2, game.headerY, infoWidth + 2, game.infoBoxHeight + 2);
        g.setColor(1918327);
        g.drawRect(game.bubbleX - 1, game.headerY + 1, infoWidth, game.infoBoxHeight);
        g.setColor(1118481);
        drawText(g, game.fontImages, line1, game.bubbleX + 3, game.headerY + 2, 1, 20);
        drawText(g, game.fontImages, line2, game.bubbleX + 3, game.headerY + game.glyphHeight + 3, 1, 20);

        if (elapsed < game.messageDuration) {
            g.drawImage(game.images[0], game.headerX, game.headerY, 0);
            g.drawImage(game.images[game.messageFaces[frame]], game.headerX, game.headerY, 0);
            g.drawRect(game.headerX, game.headerY, game.faceWidth, game.faceHeight);
            g.setColor(16773119);
            g.fillRoundRect(game.bubbleX, game.headerY, game.bubbleWidth + 5, game.bubbleHeight, 2, 2);
            g.setColor(1118481);
            g.drawRoundRect(game.bubbleX, game.headerY, game.bubbleWidth + 5, game.bubbleHeight, 2, 2);
            g.setColor(16773119);
            // The bubble tail is a filled triangle from 90 percent across the face to the bubble's
            // left edge, then outlined along its two slanted sides.
            fillTriangle(g, game.headerX + game.faceWidth * 90 / 100, (game.headerY + game.faceHeight >> 1) - 1, game.bubbleX + 1,
                    (game.headerY + game.faceHeight >> 1) - 1, game.bubbleX + 1, (game.headerY + game.faceHeight >> 1) + game.faceHeight / 5);
            g.setColor(1118481);
            g.drawLine(game.headerX + game.faceWidth * 90 / 100, (game.headerY + game.faceHeight >> 1) - 1, game.bubbleX,
                    (game.headerY + game.faceHeight >> 1) - 1);
            g.drawLine(game.headerX + game.faceWidth * 90 / 100, (game.headerY + game.faceHeight >> 1) - 1, game.bubbleX,
                    (game.headerY + game.faceHeight >> 1) + game.faceHeight / 5);

            // after a hand the bubble first shows the result, then a closing remark
            if (game.dealerMessages[frame].equals(game.textEntries[68]) && System.currentTimeMillis() - game.lastDealTime > 2000
                    && System.currentTimeMillis() - game.lastDealTime < 4000) {
                if (game.handRank < 0) {
                    game.messageFaces[frame] = 2;
                    game.dealerMessages[frame] = game.handName(game.handRank) + ".";
                } else {
                    game.messageFaces[frame] = 1;
                    game.dealerMessages[frame] = game.handName(game.handRank) + "!";
                }
            } else if (game.dealerMessages[frame].equals(game.handName(game.handRank) + "!")
                    && System.currentTimeMillis() - game.lastDealTime > 4000L
                    || game.dealerMessages[frame].equals(game.handName(game.handRank) + ".")
                    && System.currentTimeMillis() - game.lastDealTime > 4000L) {
                if (game.handRank < 0) {
                    game.messageFaces[frame] = 2;
                    game.dealerMessages[frame] = game.textEntries[75];
                } else {
                    game.messageFaces[frame] = 1;
                    game.dealerMessages[frame] = game.textEntries[76] + game.payoutForHand() + "!";
                }
                // Resetting lastInputTime also restarts the info box page cycle above and the
                // blink phase of the hold buttons.
                game.lastInputTime = System.currentTimeMillis();
            }
            drawWrappedText(g, game.fontImages, game.dealerMessages[frame], 0, game.bubbleX + 4, game.headerY,
                    game.bubbleWidth + 15, game.bubbleHeight, 1, -3, 20);
            // Resets the clip to the full screen after the wrapped bubble text.
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // Shortens large amounts: 10+ digits to billions, 8-9 digits to millions.
    private static String formatMoney(String value) {
        // Examples: "1234567890" gives "1.23B", "123456789" gives "123.45M", "12345678" gives
        // "12.34M", and "1234567" is returned as it is. Lengths are counted in characters, so a
        // leading minus sign counts as one.
        if (value.length() >= 10) {
            value = value.substring(0, 1) + "." + value.substring(1, 3) + "B";
        } else {
            if (value.length() >= 9) {
                value = value.substring(0, 3) + "." + value.substring(3, 5) + "M";
            } else if (value.length() >= 8) {
                value = value.substring(0, 2) + "." + value.substring(2, 4) + "M";
            }
        }

        return value;
    }

    private final void drawLogoPanel(Graphics g) {
        if (game.inGameAd == null) {
            // Without an ad, the logo bar is drawn, then on every second row two single pixels
            // mark the ends of the logo area and two lines run from those ends to 4 pixels short
            // of the logo.
            drawHeaderBar(g, game.images[14], halfWidth - (game.logoWidth >> 1), game.logoY + 1,
                    game.logoWidth, game.logoHeight, 6);
            g.setColor(16773119);
            for (int i = 2; i < game.logoHeight - 2; i += 2) {
                g.drawLine(game.logoAreaX, game.logoY - game.logoAreaHeight / 2 + i + 2,
                        game.logoAreaX, game.logoY - game.logoAreaHeight / 2 + i + 2);
                g.drawLine(game.logoAreaX + 1, game.logoY - game.logoAreaHeight / 2 + i + 1,
                        halfWidth - (game.logoWidth >> 1) - 4, game.logoY - game.logoAreaHeight / 2 + i + 1);
                g.drawLine(halfWidth + (game.logoWidth >> 1) + 4, game.logoY - game.logoAreaHeight / 2 + i + 1,
                        game.logoAreaX + game.logoAreaWidth - 1, game.logoY - game.logoAreaHeight / 2 + i + 1);
                g.drawLine(game.logoAreaX + game.logoAreaWidth, game.logoY - game.logoAreaHeight / 2 + i + 2,
                        game.logoAreaX + game.logoAreaWidth, game.logoY - game.logoAreaHeight / 2 + i + 2);
            }
            return;
        }
        // With an ad, the image is centered on halfWidth and the stripes are added only when the
        // ad is no wider than logoWidth, so a wider ad is not crossed by them.
        g.drawImage(game.inGameAd, halfWidth, game.logoY + 6, 3);
        g.setColor(16773119);
        if (game.inGameAd.getWidth() <= game.logoWidth) {
            for (int i = 2; i < game.logoHeight - 2; i += 2) {
                g.drawLine(game.logoAreaX, game.logoY - game.logoAreaHeight / 2 + i + 2,
                        game.logoAreaX, game.logoY - game.logoAreaHeight / 2 + i + 2);
                g.drawLine(game.logoAreaX + 1, game.logoY - game.logoAreaHeight / 2 + i + 1,
                        halfWidth - (game.logoWidth >> 1) - 4, game.logoY - game.logoAreaHeight / 2 + i + 1);
                g.drawLine(halfWidth + (game.logoWidth >> 1) + 4, game.logoY - game.logoAreaHeight / 2 + i + 1,
                        game.logoAreaX + game.logoAreaWidth - 1, game.logoY - game.logoAreaHeight / 2 + i + 1);
                g.drawLine(game.logoAreaX + game.logoAreaWidth, game.logoY - game.logoAreaHeight / 2 + i + 2,
                        game.logoAreaX + game.logoAreaWidth, game.logoY - game.logoAreaHeight / 2 + i + 2);
            }
        }
    }

    private final void drawFeltEdge(Graphics g) {
        int count = 0;
        g.setColor(1118481);
        int firstColor = 6751493;
        int secondColor = 5244936;
        int color = firstColor;
        for (int row = 0; row < game.feltHeight; row++) {
            g.setColor(color);
            count++;
            // Colors change in bands of cardHeight / 8 + 1 rows, since the counter must go past
            // cardHeight / 8; the color is set before the check, so the last row of each band
            // keeps the old color. Example: cardHeight 40 gives 6-row bands.
            if (count > game.cardHeight / 8) {
                count = 0;
                color = color == firstColor ? secondColor : firstColor;
            }
            int left = game.feltX;
            int right = game.feltX + game.feltWidth;
            int lineY = game.feltY + row;
            // round off the corners
            if (row < 3) {
                left = left + 2 - row;
                right = right - 2 + row;
            }
            if (row >= game.feltHeight - 3) {
                left = left + row - game.feltHeight + 3;
                right = right - row + game.feltHeight - 3;
            }
            g.drawLine(left, lineY, right, lineY);
        }
        // A line below and one to the right, joined by a diagonal at the bottom-right corner, give
        // the felt its edge.
        g.setColor(12568537);
        g.drawLine(game.feltX + 3, game.feltY + game.feltHeight, game.feltX + game.feltWidth - 3, game.feltY + game.feltHeight);
        g.drawLine(game.feltX + game.feltWidth, game.feltY + 2, game.feltX + game.feltWidth, game.feltY + game.feltHeight - 3);
        g.drawLine(game.feltX + game.feltWidth - 3, game.feltY + game.feltHeight, game.feltX + game.feltWidth,
                game.feltY + game.feltHeight - 3);
    }

    // Each card code is a suit digit followed by the rank.
    private final void drawHand(Graphics g, int x, int y, String[] hand) {
        int penX = x;
        for (int i = 0; i < hand.length; i++) {
            // Everything after the first character is the rank: "0" shows A, "11" to "13" show J,
            // Q and K, and any other rank is printed as it is. Example: "312" is suit 3 with Q,
            // and "110" is suit 1 with "10".
            String rank = hand[i].substring(1);
            if (rank.equals("0")) {
                rank = "A";
            } else if (rank.equals("11")) {
                rank = "J";
            } else if (rank.equals("12")) {
                rank = "Q";
            } else if (rank.equals("13")) {
                rank = "K";
            }
            drawText(g, game.fontImages, rank, penX, y - 2, 1, 20);
            penX += game.glyphWidth + 1;
            // A two-character rank such as "10" advances by a second glyph before the suit icon.
            if (rank.length() == 2) {
                penX += game.glyphWidth + 1;
            }
            // The suit icons are 10-pixel cells in images[4], and the suit digit picks the cell;
            // the pen then moves 11 pixels to the next card.
            g.setClip(penX, y, 10, 10);
            g.drawImage(game.images[4], penX - 10 * Integer.parseInt(hand[i].substring(0, 1)), y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            penX += 11;
        }
    }

    private final void drawCard(Graphics g, int index) {
        int rank = ObdeTix.rankOf(game.hand[index]);
        // Cards are centered on halfWidth, one pitch apart, with the middle index at the center.
        // Example: halfWidth 88, pitch 49, width 37 puts index 4 of five at 88 + 98 - 18 = 168.
        int x = halfWidth + game.cardSpacing * (index - (game.hand.length >> 1)) - (game.cardWidth >> 1);
        int y = game.feltY + (game.feltHeight >> 1) - (game.cardHeight >> 1);
        int backX = x + (game.cardWidth >> 1) - 11;
        int backY = y + (game.cardHeight >> 1) - 16;
        // cards are turned over one after another after the deal
        if (game.subState == 0 && !game.holds[index] && System.currentTimeMillis() - game.lastDealTime < 1000 + index * 200) {
            drawCardBack(g, x, y, backX, backY);
            return;
        }
        if (game.subState == 1 && System.currentTimeMillis() - game.lastDealTime < 1000 + index * 200) {
            drawCardBack(g, x, y, backX, backY);
            return;
        }
        // The rank glyph is 14 by 16 percent of the panel scale, and rank * glyphWidth picks its
        // cell in the rank sheet.
        int glyphWidth = scaleByPercent(14, game.panelWidth);
        int glyphHeight = scaleByPercent(16, game.panelHeight);
        int sheetOffset = rank * glyphWidth;
        int glyphX = x + (game.cardWidth >> 1) - (glyphWidth >> 1);
        // The glyph and the 10-pixel suit icon below it are centered as one stack inside the card.
        int glyphY = (y + y + game.cardHeight >> 1) - (glyphHeight + 10 >> 1);
        int suitX = x + (game.cardWidth >> 1) - 5 + 1;
        int suitY = glyphY + glyphHeight + 1;
        // The clip first keeps the face fill inside the card, then is narrowed to the rank glyph
        // cell before the sheet is drawn.
        g.setClip(x, y, game.cardWidth, game.cardHeight);
        g.setColor(16773119);
        g.fillRect(x + 2, y + 2, game.cardWidth - 3, game.cardHeight - 3);
        int edgeColor = 10066329;
        Image rankSheet;
        // Suits 1 and 2 use redImage and their own edge color. All other suits use images[3].
        if (ObdeTix.suitOf(game.hand[index]) != 1 && ObdeTix.suitOf(game.hand[index]) != 2) {
            g.setClip(glyphX, glyphY, glyphWidth, glyphHeight);
            rankSheet = game.images[3];
        } else {
            edgeColor = 15570842;
            g.setClip(glyphX, glyphY, glyphWidth, glyphHeight);
            rankSheet = game.redImage;
        }
        g.drawImage(rankSheet, glyphX - sheetOffset, glyphY, 0);
        // The clip is widened by one pixel so that the outer outline, which drawRect extends by a
        // pixel, is not cut off.
        g.setClip(x, y, game.cardWidth + 1, game.cardHeight + 1);
        g.setColor(edgeColor);
        g.drawRect(x + 1, y + 1, game.cardWidth - 2, game.cardHeight - 2);
        g.setColor(1118481);
        g.drawRect(x, y, game.cardWidth, game.cardHeight);
        g.setClip(suitX, suitY, 10, 10);
        g.drawImage(game.images[4], suitX - 10 * ObdeTix.suitOf(game.hand[index]), suitY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private final void drawCardBack(Graphics g,
                                    int x, int y,
                                    int symbolX, int symbolY) {
        // The back symbol is clipped to 22 by 33 pixels and drawn one pixel right of symbolX.
        g.setColor(16773119);
        g.fillRect(x + 1, y + 1, game.cardWidth - 1, game.cardHeight - 1);
        g.setColor(1118481);
        g.drawRect(x, y, game.cardWidth, game.cardHeight);
        g.setClip(symbolX, symbolY, 22, 33);
        g.drawImage(game.images[5], symbolX + 1, symbolY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private final void drawCheatMenu(Graphics g) {
        // Giving the same top and bottom color makes the gradient a flat fill.
        drawGradientBackdrop(g, 6138311, 6138311, gradientColors);
        drawTitleBanner(g, game.titleY, game.borderThickness, "-=CHEAT MODE=-");
        // Fourteen text lines step down by glyphHeight - 3 from y 45; the first nine are numbered
        // 1 to 9 and show textEntries[43] to textEntries[51].
        for (int i = 0; i < 9; i++) {
            drawText(g, game.fontImages, (i + 1) + ":" + game.textEntries[i + 43], 10 + game.glyphWidth,
                    45 + i * (game.glyphHeight - 3), 1, 20);
        }
        drawText(g, game.fontImages, "*:MAX WIN AMOUNT", 10 + game.glyphWidth, 45 + 9 * (game.glyphHeight - 3), 1, 20);
        drawText(g, game.fontImages, "0:BANK = $0", 10 + game.glyphWidth, 45 + 10 * (game.glyphHeight - 3), 1, 20);
        drawText(g, game.fontImages, "LSK:BANK = $2000", 10 + game.glyphWidth, 45 + 11 * (game.glyphHeight - 3), 1, 20);
        drawText(g, game.fontImages, "PROG CONTRIB: " + game.progressivePool, 10 + game.glyphWidth,
                45 + 12 * (game.glyphHeight - 3), 1, 20);
        drawText(g, game.fontImages, "PROG JACKPOT: " + game.progressiveJackpot, 10 + game.glyphWidth,
                45 + 13 * (game.glyphHeight - 3), 1, 20);
        drawMarkedLabels(g, null, 1, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawOptionsMenu(Graphics g) {
        // Each option row takes two glyph heights plus 2 pixels; the box holds three rows plus one
        // glyph height.
        int rowHeight = game.glyphHeight * 2 + 2;
        int panelHeight = rowHeight * 3 + game.glyphHeight;
        int left = halfWidth - (screenWidth * 85 / 100 >> 1) + game.glyphWidth;
        int pillX = 51 + game.glyphWidth;
        int valueX = 29 + game.glyphWidth;
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth - 1, halfHeight, screenWidth * 85 / 100, panelHeight, 2718877, 7256531, 0);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[4]);
        int[] enabledColors = {16773119, 10085627};
        int[] disabledColors = {5464418, 13225421};
        for (int i = 0; i < 3; i++) {
            // Row i is centered at halfHeight + rowHeight * (i - 1) + 4, so row 1 sits at the
            // screen center; the label is drawn a glyph height plus 6 pixels above the row.
            int rowY = halfHeight + rowHeight * (i - 1) + 4;
            int labelY = rowY - game.glyphHeight - 6;
            drawText(g, game.fontImages, game.textEntries[24 + i], left, labelY, 1, 20);
            int[] colors;
            // Rows 1 and 2 get the disabled colors on screen 15 while awaitingDraw is set; row 2
            // also outside compete mode, and row 1 when not loggedIn.
            if ((i == 2 || i == 1) && game.currentScreen == 15 && game.awaitingDraw) {
                colors = disabledColors;
            } else if (!game.competeMode && i == 2) {
                colors = disabledColors;
            } else if (!game.loggedIn && i == 1) {
                colors = disabledColors;
            } else {
                colors = enabledColors;
            }
            g.setColor(colors[1]);
            g.fillRect(left, rowY - (game.glyphHeight >> 1), 75, 11);
            drawNumberPill(g, i + 1, pillX, rowY - 1, 75, colors[0]);
        }

        String soundText;
        if (GameModel.soundEnabled) {
            soundText = game.textEntries[27];
        } else {
            soundText = game.textEntries[28];
        }
        // The three values are drawn at valueX on the same three row centers, without the +4 the
        // pills use.
        drawText(g, game.fontImages, soundText, valueX, halfHeight - rowHeight - (game.glyphHeight >> 1) + 3, 1, 20);

        String modeText;
        if (game.competeMode) {
            modeText = game.textEntries[30];
        } else {
            modeText = game.textEntries[29];
        }
        drawText(g, game.fontImages, modeText, valueX, halfHeight - (game.glyphHeight >> 1) + 3, 1, 20);

        String onlineText;
        if (game.autoUpdate) {
            onlineText = game.textEntries[27];
        } else {
            onlineText = game.textEntries[28];
        }
        // Outside compete mode the online value always shows textEntries[28], whatever
        // autoUpdate holds.
        if (!game.competeMode) {
            onlineText = game.textEntries[28];
        }
        drawText(g, game.fontImages, onlineText, valueX, halfHeight + rowHeight - (game.glyphHeight >> 1) + 3, 1, 20);

        // menuCursor counts from 0: 0 places the cursor a row above the center, in line with row
        // 0.
        drawCursor(g, 90, halfHeight + rowHeight * (game.menuCursor - 1));
        drawMarkedLabels(g, game.textEntries[41], 1, game.textEntries[13], 1, activeColors, inactiveColors);
    }

    private final void drawNameEntry(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 70 / 100, 2718877, 7256531, 0);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[7]);

        int nameFill = 10085627;
        // The field being edited gets the highlight fill, the other one the plain fill.
        if (game.editingName) {
            nameFill = 16768874;
        }
        drawOutlinedRect(g, halfWidth, screenHeight * 30 / 100, screenWidth * 70 / 100, game.glyphHeight + 4, 1995154, nameFill, 0);
        String name = game.nameEntry;
        // For 15 or more characters, 5 - (20 - length) equals length - 15, so the last 15
        // characters show. Example: 17 characters start at index 2.
        if (name.length() >= 15) {
            name = name.substring(5 - (20 - name.length()));
        }
        drawText(g, game.fontImages, name + "_", halfWidth, screenHeight * 30 / 100 + 2, 1, 3);
        drawWrappedText(g, game.fontImages, game.textEntries[79] + ": ", 0, halfWidth - 60,
                halfHeight - game.glyphHeight * 4 - 12, screenWidth, screenHeight * 39 / 100, 1, -2, 20);

        int passwordFill = !game.editingName ? 16768874 : 10085627;
        drawOutlinedRect(g, halfWidth, screenHeight * 55 / 100, screenWidth * 70 / 100, game.glyphHeight + 4, 1995154, passwordFill, 0);
        String password = game.passwordEntry;
        if (password.length() >= 15) {
            password = password.substring(5 - (20 - password.length()));
        }
        // the last typed character stays visible for a second
        if (System.currentTimeMillis() - game.lastInputTime > 1000L && password.length() > 0) {
            int length = password.length();
            password = "";
            for (int i = 0; i < length; i++) {
                password = password + "*";
            }
        } else if (password.length() > 0) {
            String last = password.substring(password.length() - 1);
            int length = password.length();
            String masked = "";
            for (int i = 0; i < length - 1; i++) {
                masked = masked + "*";
            }
            password = masked + last;
        }
        drawText(g, game.fontImages, password + "_", halfWidth, screenHeight * 55 / 100 + 2, 1, 3);
        drawWrappedText(g, game.fontImages, game.textEntries[80] + ": ", 0, halfWidth - 60, halfHeight - game.glyphHeight,
                screenWidth, screenHeight * 39 / 100, 1, -2, 20);
        drawWrappedText(g, game.fontImages, game.textEntries[78], 0, halfWidth - 60, halfHeight + (game.glyphHeight + 5) + 8,
                screenWidth, screenHeight * 39 / 100, 1, -2, 20);

        int leftMode;
        // The login key is active only when both the name and the password are non-empty.
        if (!game.nameEntry.equals("") && !game.passwordEntry.equals("")) {
            leftMode = 1;
        } else {
            leftMode = 0;
        }
        drawMarkedLabels(g, game.textEntries[7], leftMode, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawHelpPage(Graphics g, int topic) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight + 5, screenWidth * 85 / 100, screenHeight * 76 / 100, 2718877, 7256531, 0);
        // topic picks the title from textEntries[69 + topic] and the body from textEntries[72 +
        // topic]; drawPagedText is called with no font images.
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[69 + topic]);
        drawPagedText(g, null, game.textEntries[72 + topic], halfWidth - (screenWidth * 78 / 100 >> 1), 32,
                screenWidth * 80 / 100, screenHeight * 76 / 100, 1, 0, 1);
        drawPageLabels(g);
    }

    // Soft keys of the paged screens, depending on whether more text follows.
    private final void drawPageLabels(Graphics g) {
        String leftText;
        String rightText;
        // lastPage is checked first, so a text that fits on one page gets the last-page labels
        // even on page 0.
        if (game.lastPage) {
            leftText = game.textEntries[13];
            rightText = game.textEntries[39];
        } else if (game.page == 0) {
            leftText = game.textEntries[40];
            rightText = game.textEntries[13];
        } else {
            leftText = game.textEntries[40];
            rightText = game.textEntries[39];
        }
        drawMarkedLabels(g, leftText, 1, rightText, 1, activeColors, inactiveColors);
    }

    private final void drawBalance(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        int textX = halfWidth - (screenWidth * 75 / 100 >> 1);
        drawOutlinedRect(g, halfWidth, halfHeight + 5, screenWidth * 85 / 100, screenHeight * 65 / 100, 2718877, 7256531, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[59], 0, textX + 2, halfHeight - game.glyphHeight * 3,
                screenWidth, screenHeight * 39 / 100, 1, -2, 20);
        drawWrappedText(g, game.fontImages, game.textEntries[60], 0, textX + 2, halfHeight + game.glyphHeight / 2,
                screenWidth, screenHeight * 39 / 100, 1, -2, 20);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[56]);

        // Each amount is drawn on a filled strip as wide as its text at glyphWidth + 1 per
        // character, plus 8 pixels.
        String onlineText = "$" + formatMoney("" + game.onlineBank);
        int onlineWidth = onlineText.length() * (game.glyphWidth + 1) + 8;
        g.setColor(10085627);
        g.fillRect(halfWidth - onlineWidth / 2, halfHeight - 7 - game.glyphHeight / 2, onlineWidth, game.glyphHeight);
        drawText(g, game.fontImages, onlineText, halfWidth, halfHeight - 7, 1, 3);

        String localText = "$" + formatMoney("" + game.bankBalance);
        int localWidth = localText.length() * (game.glyphWidth + 1) + 8;
        // localOffset is negative, so subtracting it places the local amount three glyph heights
        // below the center.
        int localOffset = -game.glyphHeight * 3;
        g.setColor(10085627);
        g.fillRect(halfWidth - localWidth / 2, halfHeight - localOffset - game.glyphHeight / 2, localWidth, game.glyphHeight);
        drawText(g, game.fontImages, localText, halfWidth, halfHeight - localOffset, 1, 3);

        drawMarkedLabels(g, null, 1, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawLocalBank(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        int textX = halfWidth - (screenWidth * 85 / 100 >> 1);
        drawOutlinedRect(g, halfWidth, halfHeight + 5, screenWidth * 85 / 100, screenHeight * 65 / 100, 2718877, 7256531, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[63] + game.textEntries[62] + ": ", 0, textX + 2,
                halfHeight - game.glyphHeight * 3, screenWidth * 85 / 100, screenHeight * 39 / 100, 1, -2, 17);
        drawOutlinedRect(g, halfWidth, screenHeight * 49 / 100, screenWidth * 80 / 100, game.glyphHeight + 4, 1995154, 10085627, 0);

        // The local bank screen mirrors the online one, differing only in its texts and in showing
        // bankBalance.
        String balance = "$" + formatMoney("" + game.bankBalance);
        int balanceWidth = balance.length() * (game.glyphWidth + 1) + 8;
        drawWrappedText(g, game.fontImages, "LOCAL BANK:", 0, halfWidth - 80, halfHeight + 35 - game.glyphHeight - 10,
                screenWidth, halfHeight, 1, -2, 17);
        g.setColor(10085627);
        g.fillRect(halfWidth - balanceWidth / 2, halfHeight + 35 - game.glyphHeight / 2, balanceWidth, game.glyphHeight);
        drawText(g, game.fontImages, balance, halfWidth, halfHeight + 35, 1, 3);
        drawWrappedText(g, game.fontImages, game.textEntries[64], 0, textX + 2, halfHeight + 35 + game.glyphHeight,
                screenWidth * 85 / 100, screenHeight * 39 / 100, 1, -2, 17);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[58]);

        // amount being typed
        drawText(g, game.fontImages, "$" + ObdeTix.typedText + "_", halfWidth, halfHeight - 2, 1, 3);

        int leftMode;
        // The confirm key is active only once something has been typed.
        if (ObdeTix.typedText.equals("")) {
            leftMode = 0;
        } else {
            leftMode = 1;
        }
        drawMarkedLabels(g, game.textEntries[62], leftMode, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawOnlineBank(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        int textX = halfWidth - (screenWidth * 85 / 100 >> 1);
        drawOutlinedRect(g, halfWidth, halfHeight + 5, screenWidth * 85 / 100, screenHeight * 65 / 100, 2718877, 7256531, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[63] + game.textEntries[61] + ": ", 0, textX + 2,
                halfHeight - game.glyphHeight * 3, screenWidth * 85 / 100, screenHeight * 39 / 100, 1, -2, 17);
        drawOutlinedRect(g, halfWidth, screenHeight * 49 / 100, screenWidth * 80 / 100, game.glyphHeight + 4, 1995154, 10085627, 0);

        // Shows game.onlineBank in the same layout that drawLocalBank uses for the local bank.
        String shownBank = "$" + formatMoney("" + game.onlineBank);
        int bankWidth = shownBank.length() * (game.glyphWidth + 1) + 8;
        drawWrappedText(g, game.fontImages, "ONLINE BANK:", 0, halfWidth - 80, halfHeight + 35 - game.glyphHeight - 10,
                screenWidth, halfHeight, 1, -2, 17);
        g.setColor(10085627);
        g.fillRect(halfWidth - bankWidth / 2, halfHeight + 35 - game.glyphHeight / 2, bankWidth, game.glyphHeight);
        drawText(g, game.fontImages, shownBank, halfWidth, halfHeight + 35, 1, 3);
        drawWrappedText(g, game.fontImages, game.textEntries[64], 0, textX + 2, halfHeight + 35 + game.glyphHeight,
                screenWidth * 85 / 100, screenHeight * 39 / 100, 1, -2, 17);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[57]);

        // amount being typed
        drawText(g, game.fontImages, "$" + ObdeTix.typedText + "_", halfWidth, halfHeight - 2, 1, 3);

        int leftMode;
        if (ObdeTix.typedText.equals("")) {
            leftMode = 0;
        } else {
            leftMode = 1;
        }
        drawMarkedLabels(g, game.textEntries[61], leftMode, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawAboutScreen(Graphics g) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight + 5, screenWidth * 85 / 100, screenHeight * 76 / 100, 2718877, 7256531, 0);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[5]);
        drawPagedText(g, null, game.textEntries[23], halfWidth - (screenWidth * 78 / 100 >> 1), 40,
                screenWidth * 80 / 100, screenHeight * 76 / 100, 1, 0, 1);
        drawPageLabels(g);
    }

    private final void drawSplash(Graphics g) {
        // Anchor 20 is TOP with LEFT, so the splash image is drawn from the canvas's top-left
        // corner.
        drawImageWithBackground(g, game.images[13], 0, 0, 20);
    }

    private final void drawTitleScreen(Graphics g) {
        // The splash backdrop is drawn only while titleDirty is set, but the selector box below is
        // drawn on every call.
        if (game.titleDirty) {
            drawSplash(g);
            game.titleDirty = false;
        }
        int boxWidth = game.glyphWidth * 10;
        int boxHeight = game.glyphHeight - 6;
        int boxX = halfWidth - boxWidth / 2;
        int boxY = screenHeight * 77 / 100;
        int centerX = boxX + boxWidth / 2;
        int centerY = boxY + boxHeight / 2;
        int rightArrowX = boxX + boxWidth + 5;
        int arrowY = screenHeight * 77 / 100 - 4;
        int leftArrowX = boxX - 5;
        g.setColor(16773119);
        // Overlapping filled rectangles, each 1 or 2 pixels smaller per side, build the framed
        // selector box at 77 percent of the height.
        g.fillRect(boxX - 4, boxY - 4, boxWidth + 8, boxHeight + 8);
        g.setColor(110769);
        g.fillRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
        g.setColor(63737);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(56798);
        g.fillRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
        g.setColor(1118481);
        g.drawRect(boxX - 3, boxY - 3, boxWidth + 5, boxHeight + 5);
        // The arrow images sit 5 pixels either side of the box: the right one anchored TOP|LEFT,
        // the left one TOP|RIGHT.
        g.drawImage(game.images[15], rightArrowX, arrowY, 20);
        g.drawImage(game.images[16], leftArrowX, arrowY, 24);
        // Mode 465 makes drawButtonList draw only menuItems[menuSel], centered in the box.
        drawButtonList(g, game.menuItems, game.menuSel, centerX, centerY, 1, 465);
        drawLabelBox(g, game.textEntries[9], "*", activeColors, 2);
    }

    private final void drawBankMenu(Graphics g) {
        // Rows are one and a half glyph heights apart; a screen exactly 110 pixels tall gets 2
        // pixels less per row, its rows shifted 10 pixels down, and no logo.
        int rowHeight = game.glyphHeight * 3 >> 1;
        if (screenHeight == 110) {
            rowHeight = (game.glyphHeight * 3 >> 1) - 2;
        }
        int cursorX = screenWidth * 80 / 100;
        // bankCursor counts from 0 and uses the same formula and -25 offset as the rows, so it
        // lines up with row bankCursor.
        int cursorY = halfHeight + rowHeight * (game.bankCursor - 1) - 25;
        int[] colors = {63737, 56798};
        int panelHeight = rowHeight * 4 + game.glyphHeight - 4;
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight - 15, screenWidth * 85 / 100, panelHeight, 2718877, 7256531, 0);
        if (screenHeight != 110) {
            if (game.bankAd == null) {
                drawHeaderBar(g, game.images[12], halfWidth - (game.menuLogoWidth >> 1), game.menuLogoY,
                        game.menuLogoWidth, game.menuLogoHeight, 12);
            } else {
                g.drawImage(game.bankAd, halfWidth, game.menuLogoY, 3);
            }
        }
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[2]);
        for (int i = 0; i < 4; i++) {
            int rowY = halfHeight + rowHeight * (i - 1);
            if (screenHeight == 110) {
                rowY = halfHeight + 10 + rowHeight * (i - 1);
            }
            // Not logged in, row 0 shows the login text as an active bar and rows 1 to 3 are
            // disabled; logged in but outside compete mode, only row 0 stays active.
            if (!game.loggedIn && i == 0) {
                drawSelectionBar(g, game.textEntries[7], i + 1, halfWidth, rowY - 25, 125, colors);
            } else if (!game.loggedIn || !game.competeMode && (i == 1 || i == 2 || i == 3)) {
                drawDisabledButton(g, game.textEntries[55 + i], i + 1, halfWidth, rowY - 25, 125);
            } else {
                drawSelectionBar(g, game.textEntries[55 + i], i + 1, halfWidth, rowY - 25, 125, colors);
            }
        }
        if (screenHeight == 110) {
            drawCursor(g, cursorX, cursorY + 10);
        } else {
            drawCursor(g, cursorX, cursorY);
        }
        drawMarkedLabels(g, game.textEntries[9], 1, game.textEntries[13], 1, activeColors, inactiveColors);
    }

    private final void drawHelpMenu(Graphics g) {
        int rowHeight = game.glyphHeight * 3 >> 1;
        // helpCursor counts from 0 and lines up with row helpCursor, since both use halfHeight +
        // rowHeight * (index - 1).
        int cursorY = halfHeight + rowHeight * (game.helpCursor - 1);
        int cursorX = screenWidth * 15 / 20;
        int[] colors = {63737, 56798};
        int panelHeight = rowHeight * 3 + game.glyphHeight;
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 17 / 20, panelHeight, 2718877, 7256531, 0);
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[3]);
        for (int i = 0; i < 3; i++) {
            int rowY = halfHeight + rowHeight * (i - 1);
            drawSelectionBar(g, game.textEntries[69 + i], i + 1, halfWidth, rowY, 105, colors);
        }
        drawCursor(g, cursorX, cursorY);
        drawMarkedLabels(g, game.textEntries[9], 1, game.textEntries[13], 1, activeColors, inactiveColors);
    }

    private final void drawIntro(Graphics g) {
        // Anchor 3 centers images[0] on the screen.
        drawImageWithBackground(g, game.images[0], halfWidth, halfHeight, 3);
    }

    private final void drawGameScreen(Graphics g) {
        // The backdrop is drawn on every call whatever the sub-state; sub-states without a case
        // leave only the backdrop.
        drawGradientBackdrop(g, 8827901, 3889027, gradientColors);

        switch (game.subState) {
            case 0:
            case 1:
                drawGameTable(g);
                break;
            case 2:
                drawBetSelect(g);
                break;
            case 3:
                drawHandList(g);
                break;
            case 5: {
                // Sub-state 5 asks to confirm leaving; while awaitingDraw is set, the warning
                // about forfeiting the hand is shown instead of textEntries[31].
                if (!game.awaitingDraw) {
                    drawMessageDialog(g, halfHeight - 18, 483717, 10085627, game.textEntries[31], -2);
                } else {
                    drawMessageDialog(g, halfHeight - 18, 483717, 10085627,
                            "YOU WILL FORFEIT YOUR HAND IF YOU GO BACK TO THE MENU NOW. CONTINUE?", 6);
                }
                break;
            }
            case 6:
                drawOptionsMenu(g);
                break;
            case 7:
                drawHelpMenu(g);
                break;
            case 8:
                drawCheatMenu(g);
                break;
            case 23:
                drawHelpPage(g, 0);
                break;
            case 24:
                drawHelpPage(g, 1);
                break;
            case 25:
                drawHelpPage(g, 2);
                break;
            case 32:
                drawPayTable(g);
                break;
            default:
                break;
        }
    }

    private final void drawGameTable(Graphics g) {
        // Later drawing covers earlier: the dealer panel, the logo strip unless the screen is 110
        // pixels tall, the felt and the surface go first, so cards, hold badges and buttons sit on
        // top.
        drawDealerPanel(g);
        if (screenHeight != 110) {
            drawLogoPanel(g);
        }
        drawFeltEdge(g);
        drawTableSurface(g);
        // Cards are drawn only in sub-state 1 or once a hand has been drawn. Hold buttons are drawn
        // every frame.
        if (game.subState == 1 || game.dealt) {
            for (int i = 0; i < game.hand.length; i++) {
                drawCard(g, i);
            }
        }
        // The time is read once so that all hold badges in one frame share the same blink phase.
        long now = System.currentTimeMillis();
        for (int i = 0; i < game.hand.length; i++) {
            drawHoldButton(g, i, now);
        }
        drawActionButtons(g);
        drawMarkedLabels(g, game.textEntries[9], 1, game.textEntries[13], 1, activeColors, inactiveColors);
    }

    private final void drawHandList(Graphics g) {
        int lineHeight = game.glyphHeight;
        // The list box holds five rows of one and a half glyph heights plus one glyph height; rows
        // are centered on halfHeight with row 2 in the middle.
        int rowHeight = lineHeight * 3 >> 1;
        int panelHeight = rowHeight * 5 + lineHeight;
        int[] spareColors = {211606736, 11713210};
        int[] colors = {63737, 56798};
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[13]);
        g.setColor(1118481);
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 85 / 100, panelHeight, 483717, 10085627, 0);
        for (int i = 0; i < 5; i++) {
            int rowY = halfHeight + rowHeight * (i - 2);
            drawSelectionBar(g, game.subMenuItems[i], i + 1, halfWidth, rowY, 90, colors);
        }
        // The cursor uses cursor - 2 like the rows, lifted by 35 percent of a line.
        drawCursor(g, screenWidth * 4 / 5, halfHeight + rowHeight * (game.cursor - 2) - lineHeight * 7 / 20);
        // Soft keys are drawn only in sub-state 3, the case in which drawGameScreen calls this
        // method.
        if (game.subState == 3) {
            drawMarkedLabels(g, game.textEntries[9], 1, game.textEntries[10], 1, activeColors, inactiveColors);
        }
    }

    private final void drawBetSelect(Graphics g) {
        drawTitleBanner(g, game.titleY, game.borderThickness, game.textEntries[17]);
        g.setColor(8772842);
        g.fillRect(game.dialogX, game.dialogY, game.dialogWidth, game.dialogHeight);
        g.setColor(5474709);
        g.drawRect(game.dialogX, game.dialogY, game.dialogWidth, game.dialogHeight);
        g.setColor(5159875);
        // A header strip two glyph heights tall, with the title centered on its lower half.
        g.fillRect(game.dialogX + 1, game.dialogY + 1, game.dialogWidth - 1, game.glyphHeight * 2);
        g.setColor(8772842);
        // A second box, half the dialog's height minus 3, sits 3 pixels below the dialog and shows
        // textEntries[34] followed by bankBalance.
        g.fillRect(game.dialogX, game.dialogY + game.dialogHeight + 3, game.dialogWidth, (game.dialogHeight >> 1) - 3);
        g.setColor(5474709);
        g.drawRect(game.dialogX, game.dialogY + game.dialogHeight + 3, game.dialogWidth, (game.dialogHeight >> 1) - 3);
        drawText(g, game.fontImages, game.textEntries[84] + game.textEntries[17], halfWidth,
                game.dialogY + 1 + game.glyphHeight, 1, 3);
        g.setColor(11663612);
        g.fillRect(game.dialogX + 4, game.dialogY + game.dialogHeight + 5 + game.glyphHeight, game.glyphWidth * 25, game.glyphHeight);
        drawWrappedText(g, game.fontImages, game.textEntries[34] + game.bankBalance, 0, game.dialogX + 4,
                game.dialogY + game.dialogHeight + 4, game.dialogWidth, (game.dialogHeight >> 1) - 3, 1, 1, 20);

        int listTop = game.dialogY + 1 + game.glyphHeight * 2;
        int listHeight = game.dialogHeight - 2 - game.glyphHeight * 2;
        // The list area is split into three equal rows, with any leftover pixels shared above and
        // below. Example: a 50-pixel list gives 16-pixel rows and a 1-pixel top margin.
        int rowHeight = listHeight / 3;
        for (int i = 0; i <= 2; i++) {
            String bet = game.textEntries[i + 52];
            int rowY = listTop + (listHeight - rowHeight * 3 >> 1) + rowHeight * i;
            panelColors = new int[] {63737, 10351863, 1762815};
            // bets above the online bank are greyed out
            if (Integer.parseInt(bet.substring(1).trim()) > game.bankBalance && game.competeMode) {
                panelColors = new int[] {11648191, 13225421, 5464418};
            }
            drawNumberedLabel(g, i + 1, bet, panelColors, game.dialogX + 49, rowY - 4 + (rowHeight >> 1), 1);
            g.setColor(11663612);
        }
        // game.cursor picks the bet row from 0 to 2, using the same row formula as the labels.
        drawCursor(g, game.dialogX + 14 * game.glyphWidth,
                listTop + (listHeight - rowHeight * 3 >> 1) + rowHeight * game.cursor + (rowHeight >> 1));
        drawMarkedLabels(g, game.textEntries[9], 1, game.textEntries[10], 1, activeColors, inactiveColors);
    }

    private final void drawPayTable(Graphics g) {
        int boxHeight = screenHeight * 80 / 100;
        int boxWidth = screenWidth * 85 / 100;
        // The top margin the centered box would have is cut to 65 percent, moving the box up.
        // Example: screenHeight 200 gives boxHeight 160 and y = 20 * 65 / 100 = 13.
        int boxY = (halfHeight - (boxHeight >> 1)) * 65 / 100;
        int boxX = halfWidth - (boxWidth >> 1);
        g.setColor(8772842);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(5474709);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(5159875);
        g.fillRect(boxX + 1, boxY + 1, boxWidth - 1, game.glyphHeight);
        drawText(g, game.fontImages, game.textEntries[35] + " " + game.textEntries[36], halfWidth + 1,
                boxY + (game.glyphHeight >> 1) - 5, 1, 1);

        String handNames = game.textEntries[43];
        String payouts = "1:1";
        int handIndex = 0;
        // example hands: suit digit followed by the rank
        String[][] exampleHands = {{"211", "011", "013", "110", "05"}, {"211", "311", "34", "04", "09"},
                {"12", "02", "22", "013", "06"}, {"312", "011", "010", "29", "28"}, {"312", "310", "37", "36", "34"},
                {"33", "03", "13", "36", "26"}};
        if (game.page == 1) {
            exampleHands = new String[][] {{"39", "09", "19", "29", "211"}, {"012", "011", "010", "09", "08"},
                    {"00", "013", "012", "011", "010"}};
        }
        // Twelve stripes, 12 pixels apart, alternate two colors. On page 0 each odd stripe gets
        // the next example hand, six in all; on page 1 every odd stripe redraws the same three
        // hands at fixed y 40, 64 and 88.
        for (int row = 0; row < 12; row++) {
            int rowY = 25 + 12 * row;
            if (row % 2 == 0) {
                g.setColor(8513517);
            } else {
                g.setColor(11663612);
            }
            g.fillRect(boxX + 4, 4 + rowY - 2, boxWidth - 6, 12);
            if (row % 2 != 0) {
                if (game.page == 1) {
                    drawHand(g, boxX + 5, 40, exampleHands[0]);
                    drawHand(g, boxX + 5, 64, exampleHands[1]);
                    drawHand(g, boxX + 5, 88, exampleHands[2]);
                } else {
                    drawHand(g, boxX + 5, 4 + rowY - 1, exampleHands[handIndex]);
                }
                handIndex++;
            }
        }
        // Builds two parallel columns with a blank line between entries: names from
        // textEntries[43] to textEntries[51], and payouts from "1:1" then 1:payoutMultiplier(n)
        // for n from 1 to 8.
        for (int i = 0; i < 8; i++) {
            handNames = handNames + " \n \n" + game.textEntries[i + 44];
            payouts = payouts + " \n \n1:" + ObdeTix.payoutMultiplier(i + 1);
        }
        int textHeight = boxHeight - game.glyphHeight;
        // Screens 219 or 220 pixels tall lose another glyph height of text area.
        if (screenHeight == 220 || screenHeight == 219) {
            textHeight = boxHeight - game.glyphHeight * 2;
        }
        // Both columns are paged by game.page; the result of the payout column, drawn second, is
        // the one left in lastPage for drawPageLabels.
        game.lastPage = drawWrappedText(g, game.fontImages, handNames, game.page, boxX + 7,
                boxY + 3 + game.glyphHeight - 2, boxWidth, textHeight, 1, -1, 20);
        game.lastPage = drawWrappedText(g, game.fontImages, payouts, game.page, boxX + 1,
                boxY + 2 + game.glyphHeight * 2 - 2, boxWidth, textHeight, 1, -1, 24);
        drawPageLabels(g);
    }

    private final void drawSoundPrompt(Graphics g) {
        drawGradientBackdrop(g, 8827901, 3822211, gradientColors);
        // Anchor 17 is TOP with HCENTER, so drawText centers the line on halfWidth, with its top
        // at halfHeight.
        drawText(g, game.fontImages, game.textEntries[32], halfWidth, halfHeight, 1, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }

    private final void drawJackpotWin(Graphics g, int y, int borderColor, int fillColor, int yAdj) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        // Same layout as drawMessageDialog in a 60-percent-tall box; with y = halfHeight - 18 and
        // yAdj 15, textEntries[90] starts at halfHeight - 33.
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 60 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[90], 0, game.wideTextX + 4, y - yAdj,
                screenWidth * 78 / 100, screenHeight * 55 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }

    private final void drawConnectPrompt(Graphics g, int y, int borderColor, int fillColor, int yAdj) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        // The caller passes yAdj -10, so textEntries[91] starts 10 pixels below y.
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 80 / 100, screenHeight * 45 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[91], 0, game.wideTextX + 2, y - yAdj,
                screenWidth * 80 / 100, screenHeight * 45 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }

    private final void drawJackpotUpdate(Graphics g, int y, int borderColor, int fillColor, int yAdj) {
        drawGradientBackdrop(g, 6138311, 544620, gradientColors);
        // The box is 83 percent wide; with yAdj 0, textEntries[92] starts exactly at y.
        drawOutlinedRect(g, halfWidth, halfHeight, screenWidth * 83 / 100, screenHeight * 45 / 100, borderColor, fillColor, 0);
        drawWrappedText(g, game.fontImages, game.textEntries[92], 0, game.wideTextX + 2, y - yAdj,
                screenWidth * 80 / 100, screenHeight * 45 / 100, 1, -2, 17);
        drawMarkedLabels(g, game.textEntries[11], 1, game.textEntries[12], 1, activeColors, inactiveColors);
    }
}
