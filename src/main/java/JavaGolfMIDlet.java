/*
 * Runs the golf game as a MIDP application on one loop thread. Each frame the canvas latches input
 * and repaints through paintScreen, then step advances state, and stateTicks counts frames since
 * setState last changed it. State 0 must run first, since it reads golf.dat into data and loads
 * the hole and sprite tables from the fixed offsets where the generator reserved them. Round
 * progress is split between the two classes: playerIndex, courseIndices and the per-slot ball
 * arrays live on GolfCanvas, while the strokes live in scores here. With two players, nextShot
 * swaps slots so the ball in play always sits in slot 3.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the data file and the texts, runs the frame loop that ticks GolfCanvas and
 * steps the current state, keeps the round (holes, strokes, turns) and draws every screen. States:
 * 0 loading, 5 main menu, 6 in-game menu, 9 loading a hole, 10 aiming, 11 swing, 12 ball
 * moving, 15 turn change, 19 hole result, 25 penalty message, 26 scorecard.
 */
public class JavaGolfMIDlet
extends MIDlet
implements Runnable {

    public GolfCanvas canvas;
    /** The whole data file, read once in state 0. */
    public byte[] data;
    /** texts[i] is line i + 1 of /texts.txt, which is text(i + 1). */
    public String[] texts;
    /** Four ints a hole: shape block offset and length, height block offset and length. */
    public int[] holeOffsets;
    /**
     * Par of each of the 18 holes, read from the 18 bytes after holeOffsets.
     */
    public byte[] pars;

    // frame loop
    public Thread loop;
    /** The loop runs while this is true; destroyApp clears it. */
    public boolean running;
    public int state;
    /** Frames run since the state began. */
    public int stateTicks;
    /** The normal frame period, in milliseconds. */
    public int frameDelay;
    /** The loop's current frame period, in milliseconds. */
    public int framePeriod;
    /** Latched keys: digits 0..9, '#' as 10 and '*' as 11. */
    public boolean[] keys;

    // game state
    public Image[][] golferImages;
    /** sprites[0][0] is the swing meter's backdrop, drawn by the canvas in state 11. */
    public ImageSprite[][] sprites;
    /** Bit 0: distances and carries in metres. */
    public int settings;
    /** Five rows of 18 holes' strokes: row = playerIndex, or 3 + playerVariant for slot 3. */
    public byte[] scores;
    public byte[] stats;
    public byte[] savedStats;
    public int statPoints;
    /**
     * menuData[0] is the current menu: [0..19] the items' text indices, [20] the item count, [21]
     * the cursor's glide still to go in 256ths of an item (0 at rest), [22] the cursor position
     * in 256ths (selected item << 8). menuData[1] is a menu over it, or null.
     */
    public int[][] menuData;
    /**
     * Copied into the canvas's clubTypes and ballTypes for the slot when a round starts.
     */
    public int equippedClub;
    public int equippedBall;
    /** Bit n set: club set n (or ball n) is owned. */
    public int ownedClubs;
    public int ownedBalls;
    public int purchasedItems;
    /** The play state that pause() left, which Continue returns to. */
    public int pausedState;

    public JavaGolfMIDlet() {
        this.frameDelay = 50;
        this.framePeriod = 50;
        this.keys = new boolean[12];
        this.golferImages = new Image[2][];
        // Ninety bytes, five rows of 18 holes.
        this.scores = new byte[90];
        this.stats = new byte[4];
        this.savedStats = new byte[4];
        this.menuData = new int[2][];
        // Bit 0 set: club set 0 and ball 0 are owned from the start.
        this.ownedClubs = 1;
        this.ownedBalls = 1;
    }

    public void startApp() {
        // startApp can run again after pauseApp; the null check keeps the texts, canvas and thread
        // from being created twice, while the canvas is shown every time.
        if(loop == null) {
            texts = readTexts();
            canvas = new GolfCanvas(this);
            running = true;
            loop = new Thread(this);
            loop.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
        pause();
    }

    public void destroyApp(boolean unconditional) {
        // The loop sees this at its next check and ends after the current frame.
        running = false;
    }

    public void run() {
        while(running) {
            long frameStart = System.currentTimeMillis();
            runFrame();
            // Sleeps what remains of the period, at least 1 ms: with a 50 ms period a 30 ms frame
            // sleeps 20 ms, and a 60 ms frame sleeps 1.
            long wait = framePeriod - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch(InterruptedException e) {
            }
        }
    }

    /**
     * One frame: the canvas latches keys and soft keys and asks for a paint, which is finished
     * before the current state steps; paintGame's computeCarry overwrites the ball's velocity, so
     * it must not run while a shot is launched or moving.
     */
    public final void runFrame() {
        canvas.tick();
        canvas.serviceRepaints();
        step();
        stateTicks++;
    }

    public final void setState(int newState) {
        state = newState;
        // Resetting stateTicks restarts every per-state timer, including the penalty wait when a
        // paused state 25 is resumed.
        stateTicks = 0;
    }

    public final void setFrameDelay(int delay) {
        // Changes only framePeriod; frameDelay keeps the normal value.
        framePeriod = delay;
    }

    public final void step() {
        switch(state) {
        case 0:
            // The first frame only shows the loading screen.
            if(stateTicks > 0) {
                data = readResource("/golf.dat");
                // These are where the generator's first three reservations fall: 72 ints from
                // FREE_START 46430, the 18 pars at 46718, then the sprite's two ints at 46736.
                holeOffsets = readInts(46430, 288);
                pars = readBytes(46718, 18);
                // The swing sprite's PNG: offset and length.
                int[] sprite = readInts(46736, 8);
                sprites = new ImageSprite[][] {{new ImageSprite(loadImage(sprite[0], sprite[1]))}};
                canvas.loadAssets();
                // Leaving state 0 here means the file is read only once.
                openMainMenu();
            }
            break;

        case 5:
        {
            int item = updateMenu();
            // Back on the main menu ends the application.
            if(item == -2) {
                destroyApp(true);
                notifyDestroyed();
            } else if(item == 0) {
                startRound(0);
            } else if(item == 1) {
                startRound(3);
            } else if(item == 2) {
                // Toggling bit 0 also swaps the third item's text between 4 and 5, the same choice
                // openMainMenu makes, so the label follows the setting.
                settings ^= 1;
                menuData[0][2] = (settings & 1) != 0 ? 5 : 4;
            }
            break;
        }

        case 6:
        {
            int item = updateMenu();
            if(item == 0 || item == -2) {
                // Continue and Back both return to the paused play state with stateTicks
                // restarted.
                setState(pausedState);
            } else if(item == 1) {
                canvas.releaseShapes();
                openMainMenu();
            }
            break;
        }

        case 10:
            canvas.updateInput();
            // The latch is cleared before pausing; otherwise updateMenu would read it at once as
            // Back and resume play.
            if(canvas.leftPressed) {
                canvas.leftPressed = false;
                pause();
            } else if(confirmPressed()) {
                canvas.shotPhase = 0;
                setState(11);
            }
            break;

        case 11:
            swing();
            break;

        case 12:
            canvas.updateInput();
            // animateBall returns false once the ball stops; only then is the lie judged.
            if(!canvas.animateBall()) {
                endShot();
            }
            break;

        case 15:
            if(confirmPressed()) {
                setState(10);
            }
            break;

        case 19:
            if(stateTicks > 7 && confirmPressed()) {
                // courseIndices holds 0-based holes, so 17 is the last and leads to the scorecard;
                // confirm is read only after 8 frames of the result box.
                if(canvas.courseIndices[canvas.playerIndex] == 17) {
                    setState(26);
                } else {
                    canvas.courseIndices[canvas.playerIndex]++;
                    startHole();
                }
            }
            break;

        case 25:
            // The penalty message stays 40 frames (2 s).
            if(stateTicks > 40) {
                nextShot();
            }
            break;

        case 26:
            if(confirmPressed()) {
                canvas.releaseShapes();
                openMainMenu();
            }
            break;
        }
    }

    /** Fire or the OK soft key, consumed. */
    public final boolean confirmPressed() {
        // Both latches are cleared even when only one was set, so a single press is never counted
        // twice.
        if(keys[5] || canvas.rightPressed) {
            keys[5] = false;
            canvas.rightPressed = false;
            return true;
        }
        return false;
    }

    public final void openMainMenu() {
        // Items 0 and 1 start a round in slot 0 or slot 3; the third shows text 4 or 5 after the
        // metres bit.
        openMenu(new int[] {2, 3, (settings & 1) != 0 ? 5 : 4});
        setState(5);
    }

    public final void openMenu(int[] items) {
        // A fresh 23-int array puts the cursor at item 0, at rest; at most 20 items fit in slots
        // 0..19.
        int[] menu = new int[23];
        System.arraycopy(items, 0, menu, 0, items.length);
        menu[20] = items.length;
        menuData[0] = menu;
    }

    /**
     * Moves the cursor with keys 2 and 8, gliding a quarter item a frame. Returns the chosen item
     * on fire or OK, -2 on Back, and -1 otherwise.
     */
    public final int updateMenu() {
        int[] menu = menuData[0];
        if(menu[21] != 0) {
            // From item 1 (256), key 8 moves the cursor through 320, 384 and 448 to 512 over four
            // frames, and input is ignored until it settles.
            int glide = menu[21] > 0 ? 64 : -64;
            menu[22] += glide;
            menu[21] -= glide;
            return -1;
        }
        int item = menu[22] >> 8;
        if(keys[2] && item > 0) {
            keys[2] = false;
            menu[21] = -256;
        } else if(keys[8] && item < menu[20] - 1) {
            keys[8] = false;
            menu[21] = 256;
        } else if(confirmPressed()) {
            return item;
        } else if(canvas.leftPressed) {
            canvas.leftPressed = false;
            return -2;
        }
        return -1;
    }

    /** Starts an 18-hole round for player slot 0 (one player) or 3 (two players). */
    public final void startRound(int slot) {
        canvas.playerIndex = (byte)slot;
        canvas.courseIndices[slot] = 0;
        canvas.clubTypes[slot] = (byte)equippedClub;
        canvas.ballTypes[slot] = (byte)equippedBall;
        // Slot 0 clears strokes 0..17; slot 3 clears 54..89, rows 3 and 4, one per player.
        for(int i = slot * 18; i < (slot == 3 ? 90 : slot * 18 + 18); i++) {
            scores[i] = 0;
        }
        startHole();
    }

    /** Puts the ball (both balls for slot 3, player 1 first) on the tee of the current hole. */
    public final void startHole() {
        // State 9 keeps the screens away from the hole while it is decoded and drawn.
        setState(9);
        // Variant 0 starts every hole with player 1's ball in slot 3.
        canvas.playerVariant = 0;
        canvas.loadHole(true);
        canvas.renderOverviews();
        setState(10);
    }

    /** Index in scores of the current player's strokes on the current hole. */
    public final int scoreIndex() {
        // For two players the row is 3 plus playerVariant: player 2 on hole index 4 reads
        // scores[(3 + 1) * 18 + 4], that is 76.
        return (canvas.playerIndex + (canvas.playerIndex == 3 ? canvas.playerVariant : 0)) * 18 + canvas.courseIndices[canvas.playerIndex];
    }

    /**
     * State 11. canvas.shotPhase: 0 waits for the first press (Back still returns to aiming), 1
     * raises powerFactor 8 a frame until a press or 384, 2 runs swingSpin down from the power to
     * the miss (0 is perfect) until a press or -64, and 3 plays the downswing frames 6..11 and
     * then launches the ball.
     */
    public final void swing() {
        if(canvas.leftPressed) {
            canvas.leftPressed = false;
            // Back is consumed in every phase but cancels only before the power run has begun.
            if(canvas.shotPhase == 0) {
                setState(10);
                return;
            }
        }
        boolean press = confirmPressed();
        switch(canvas.shotPhase) {
        case 0:
            if(press) {
                canvas.powerFactor = 0;
                canvas.shotPhase = 1;
            }
            break;

        case 1:
            if(press || canvas.powerFactor >= 384) {
                canvas.swingSpin = canvas.powerFactor;
                canvas.shotPhase = 2;
            } else {
                // At 8 a frame a full swing of 256 takes 32 frames and the 384 cap 48; half power,
                // 128, shows frame 128 * 5 >> 8 = 2.
                canvas.powerFactor += 8;
                // Backswing frames 0..5, the top at a full swing.
                canvas.animFrame = canvas.powerFactor < 256 ? canvas.powerFactor * 5 >> 8 : 5;
            }
            break;

        case 2:
            if(press || canvas.swingSpin <= -64) {
                canvas.shotPhase = 3;
            } else {
                canvas.swingSpin -= 8;
            }
            break;

        default:
            // animFrame continues from the backswing frame (at most 5), and the ball leaves on the
            // frame it reaches 11.
            if(++canvas.animFrame >= 11) {
                canvas.launchBall();
                // The stroke is counted as the ball leaves, before endShot may add a penalty.
                scores[scoreIndex()]++;
                setState(12);
            }
            break;
        }
    }

    /** The ball has stopped: water and out of bounds cost a stroke and show a message. */
    public final void endShot() {
        int player = canvas.playerIndex;
        // Water puts the ball back at the last safe spot, and -2 puts it back where the shot
        // started; both then wait in state 25 before nextShot.
        if(canvas.surfaceType == 3) {
            canvas.ballXs[player] = canvas.lastSafeXs[player];
            canvas.ballYs[player] = canvas.lastSafeYs[player];
        } else if(canvas.surfaceType == -2) {
            canvas.ballXs[player] = canvas.startXs[player];
            canvas.ballYs[player] = canvas.startYs[player];
        } else {
            nextShot();
            return;
        }
        scores[scoreIndex()]++;
        setState(25);
    }

    /**
     * Sets up the next shot. With two players the turn passes to the other one unless that one
     * has holed out; the hole ends when the player in play has holed out and nobody is left.
     */
    public final void nextShot() {
        GolfCanvas c = canvas;
        // Slot 4 holds the waiting player's ball. While that ball is not in the cup, every shot
        // hands over the turn, swapping all per-slot arrays so the new player's ball sits in slot
        // 3.
        if(c.playerIndex == 3 && (c.ballXs[4] != c.cupX || c.ballYs[4] != c.cupY)) {
            swapSlots(c.ballXs);
            swapSlots(c.ballYs);
            swapSlots(c.lastSafeXs);
            swapSlots(c.lastSafeYs);
            swapSlots(c.startXs);
            swapSlots(c.startYs);
            byte accuracy = c.accuracies[3];
            c.accuracies[3] = c.accuracies[4];
            c.accuracies[4] = accuracy;
            // Flipping playerVariant keeps scoreIndex on the new player's row.
            c.playerVariant ^= 1;
            c.referenceAngle = -100000;
            c.selectClub();
            setState(15);
        } else if(c.ballXs[c.playerIndex] == c.cupX && c.ballYs[c.playerIndex] == c.cupY) {
            setState(19);
        } else {
            c.selectClub();
            setState(10);
        }
    }

    public final void swapSlots(int[] values) {
        int value = values[3];
        values[3] = values[4];
        values[4] = value;
    }

    /** Play stops: from a play state the in-game menu opens, and Continue goes back to it. */
    public final void pause() {
        // Only play states (10 and up) pause, so a pause from the in-game menu (state 6) or from
        // loading leaves pausedState as it was.
        if(state >= 10) {
            pausedState = state;
            // Item 0 (text 6) continues and item 1 (text 7) returns to the main menu, as case 6
            // handles them.
            openMenu(new int[] {6, 7});
            setState(6);
        }
    }

    // data file

    public final byte[] readResource(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1, since the resource size is not known in advance.
            for(int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch(IOException e) {
            throw new RuntimeException(name);
        }
    }

    public final byte[] readBytes(int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, offset, bytes, 0, length);
        return bytes;
    }

    /** length / 2 little-endian signed shorts. */
    public final short[] readShorts(int offset, int length) {
        short[] values = new short[length >> 1];
        for(int i = 0; i < values.length; i++) {
            // The low byte is masked and the high byte is not, so the sign is kept: bytes f8 ff
            // give -8.
            values[i] = (short)((data[offset + (i << 1)] & 0xff) | data[offset + (i << 1) + 1] << 8);
        }
        return values;
    }

    /** length / 4 little-endian ints. */
    public final int[] readInts(int offset, int length) {
        int[] values = new int[length >> 2];
        for(int i = 0; i < values.length; i++) {
            int at = offset + (i << 2);
            // The top byte alone stays signed; it supplies bits 24..31, so its sign extension is
            // shifted out.
            values[i] = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | data[at + 3] << 24;
        }
        return values;
    }

    public final Image loadImage(int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    /**
     * The PNG at offset with its palette (PLTE chunk) replaced by the RGB ints and the chunk's
     * CRC recomputed.
     */
    public final Image loadRecoloredImage(int offset, int length, int[] palette) {
        byte[] png = readBytes(offset, length);
        // Chunks follow the 8-byte signature: a big-endian length, the type, the data and a CRC
        // over type and data.
        int chunk = 8;
        // The next chunk starts 12 + length bytes on: after a 13-byte IHDR at 8 it is at 33, where
        // the generator puts PLTE.
        while(png[chunk + 4] != 'P' || png[chunk + 5] != 'L' || png[chunk + 6] != 'T' || png[chunk + 7] != 'E') {
            chunk += 12 + bigEndianInt(png, chunk);
        }
        // Entries are overwritten in place and the chunk length is kept, so palette must not have
        // more colours than the PNG's PLTE holds.
        for(int i = 0; i < palette.length; i++) {
            png[chunk + 8 + i * 3] = (byte)(palette[i] >> 16);
            png[chunk + 9 + i * 3] = (byte)(palette[i] >> 8);
            png[chunk + 10 + i * 3] = (byte)palette[i];
        }
        int chunkLength = bigEndianInt(png, chunk);
        // CRC-32 (polynomial 0xEDB88320) over the type and the data.
        int crc = -1;
        for(int i = chunk + 4; i < chunk + 8 + chunkLength; i++) {
            crc ^= png[i] & 0xff;
            for(int bit = 0; bit < 8; bit++) {
                // -(crc & 1) is all ones when the low bit is set, so the polynomial is applied
                // without a branch.
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        crc = ~crc;
        for(int i = 0; i < 4; i++) {
            // The CRC goes big-endian right after the chunk data.
            png[chunk + 8 + chunkLength + i] = (byte)(crc >> (24 - (i << 3)));
        }
        return Image.createImage(png, 0, length);
    }

    public final int bigEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
    }

    public final Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    // texts

    /** The lines of /texts.txt, read as UTF-8. */
    public final String[] readTexts() {
        String text;
        try {
            text = new String(readResource("/texts.txt"), "UTF-8");
        } catch(IOException e) {
            throw new RuntimeException(e.toString());
        }
        Vector lines = new Vector();
        // Only text ending in '\n' becomes a line, so a last line without one is dropped, and a
        // '\r' before a '\n' stays in the string.
        for(int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        String[] texts = new String[lines.size()];
        lines.copyInto(texts);
        return texts;
    }

    /** Text i is line i of /texts.txt, counting from 1. */
    public final String text(int i) {
        return texts[i - 1];
    }

    /** The pattern with its first '%' replaced by arg. */
    public final String format(String pattern, String arg) {
        // pattern must contain a '%': with none, at is -1 and substring(0, -1) throws.
        int at = pattern.indexOf('%');
        return pattern.substring(0, at) + arg + pattern.substring(at + 1);
    }

    /**
     * The shown distance of the vector (dx, dy) in ball units, in yards x256: 5/2 of its length,
     * because one file unit is 2.5 yards, the unit of computeCarry() (a full shot rests at 2/5 of
     * its carry in file units). Doubles keep the squares in range.
     */
    public final int distance(int dx, int dy) {
        // For example, (768, 1024) has length 1280 and gives 1280 * 5 / 2 = 3200, which is 12.5 x
        // 256; the division truncates.
        return (int)(Math.sqrt((double)dx * dx + (double)dy * dy) * 5 / 2);
    }

    // screens

    public final void paintScreen(Graphics g) {
        // Every screen is laid out for a 176 x 183 area, clipped to it first.
        g.setClip(0, 0, 176, 183);
        switch(state) {
        case 0:
        case 9:
            g.setColor(0);
            g.fillRect(0, 0, 176, 183);
            g.setColor(16777215);
            g.drawString(text(1), 88, 84, Graphics.TOP | Graphics.HCENTER);
            break;

        case 5:
        case 6:
            // Title text 9 for the main menu, 10 for the in-game menu.
            paintMenu(g, state == 5 ? 9 : 10);
            break;

        case 26:
            paintScorecard(g);
            break;

        default:
            paintPlay(g);
            break;
        }
    }

    /** The play screens: the canvas's view with the meter or a message box over it. */
    public final void paintPlay(Graphics g) {
        GolfCanvas c = canvas;
        c.paintGame(g);
        // The clip is reset after paintGame so the meter and boxes can draw anywhere on the
        // screen.
        g.setClip(0, 0, 176, 183);
        if(state == 11) {
            // Over the sprite at (84, 92): the zero mark at x 96 and 3/16 px per power unit, so a
            // full swing (256) is at x 144 and the -64 miss limit at the left edge.
            if(c.shotPhase >= 2) {
                g.setColor(16750848);
                // From phase 2 on, the orange bar holds the chosen power: a full swing fills 256 *
                // 3 >> 4 = 48 pixels, to x 144.
                g.fillRect(96, 94, c.powerFactor * 3 >> 4, 8);
            }
            g.setColor(16777215);
            g.drawRect(84, 92, 87, 11);
            g.drawLine(96, 92, 96, 103);
            g.drawLine(144, 92, 144, 103);
            // The red marker follows the power while it rises, and swingSpin after that.
            int x = 96 + ((c.shotPhase == 1 ? c.powerFactor : c.swingSpin) * 3 >> 4);
            g.setColor(16711680);
            g.fillRect(x - 1, 89, 3, 18);
        } else if(state == 15) {
            paintBox(g, new String[] {format(text(16), String.valueOf(c.playerVariant + 1))});
        } else if(state == 19) {
            int hole = c.courseIndices[c.playerIndex];
            int rows = c.playerIndex == 3 ? 2 : 1;
            String[] lines = new String[2 + rows];
            lines[0] = text(11) + " " + (hole + 1);
            lines[1] = text(12) + " " + pars[hole];
            for(int r = 0; r < rows; r++) {
                // playerIndex + r picks rows 3 and 4 for two players, listed in player order
                // rather than turn order.
                int strokes = scores[(c.playerIndex + r) * 18 + hole];
                lines[2 + r] = (rows == 1 ? text(13) : format(text(24), String.valueOf(r + 1))) + " " + strokes;
            }
            paintBox(g, lines);
        } else if(state == 25) {
            // Text 14 for water, 15 for the other penalty.
            paintBox(g, new String[] {text(c.surfaceType == 3 ? 14 : 15)});
        }
    }

    /** A box in the middle of the view with one text line per entry. */
    public final void paintBox(Graphics g, String[] lines) {
        // Each line takes 16 pixels, plus 8 of margin, centred on y 116: three lines give a
        // 56-pixel box from y 88, with text from y 92.
        int height = lines.length * 16 + 8;
        g.setColor(0);
        g.fillRect(20, 116 - (height >> 1), 136, height);
        g.setColor(16772778);
        g.drawRect(20, 116 - (height >> 1), 135, height - 1);
        for(int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 88, 120 - (height >> 1) + i * 16, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The current menu under a title, the cursor bar gliding with menuData[0][22]. */
    public final void paintMenu(Graphics g, int title) {
        int[] menu = menuData[0];
        g.setColor(0);
        g.fillRect(0, 0, 176, 183);
        g.setColor(16772778);
        g.drawString(text(title), 88, 24, Graphics.TOP | Graphics.HCENTER);
        g.setColor(7816192);
        // The bar moves 24 pixels per item, the line spacing; halfway from item 0 to 1 (menu[22]
        // 128) it is at y 80.
        g.fillRect(16, 68 + (menu[22] * 24 >> 8), 144, 20);
        g.setColor(16777215);
        for(int i = 0; i < menu[20]; i++) {
            g.drawString(text(menu[i]), 88, 70 + i * 24, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Every hole's par and strokes in two blocks of nine, then the totals. */
    public final void paintScorecard(Graphics g) {
        int player = canvas.playerIndex;
        int rows = player == 3 ? 2 : 1;
        g.setColor(0);
        g.fillRect(0, 0, 176, 183);
        g.setColor(16772778);
        g.drawString(text(17), 88, 2, Graphics.TOP | Graphics.HCENTER);
        // totals[0] sums the pars, and totals[1] and [2] each player's strokes.
        int[] totals = new int[3];
        for(int block = 0; block < 2; block++) {
            // Block 0 holds holes 1..9 at x 4 and block 1 holes 10..18 at x 92, with rows 14
            // pixels apart from y 32.
            int x = block * 88 + 4;
            g.setColor(16772778);
            g.drawString(text(12), x + 22, 18, Graphics.TOP | Graphics.LEFT);
            for(int r = 0; r < rows; r++) {
                g.drawString(format(text(24), String.valueOf(r + 1)), x + 46 + r * 20, 18, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(16777215);
            for(int hole = block * 9; hole < block * 9 + 9; hole++) {
                int y = 32 + (hole - block * 9) * 14;
                g.drawString(String.valueOf(hole + 1), x, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(pars[hole]), x + 22, y, Graphics.TOP | Graphics.LEFT);
                totals[0] += pars[hole];
                for(int r = 0; r < rows; r++) {
                    g.drawString(String.valueOf(scores[(player + r) * 18 + hole]), x + 46 + r * 20, y, Graphics.TOP | Graphics.LEFT);
                    totals[1 + r] += scores[(player + r) * 18 + hole];
                }
            }
        }
        // Totals under the second block's columns.
        g.setColor(16772778);
        g.drawString(text(23), 4, 164, Graphics.TOP | Graphics.LEFT);
        for(int r = 0; r <= rows; r++) {
            // x 114 is block 1's par column (92 + 22), and 118 + 20r is player r's column there
            // (138 and 158).
            g.drawString(String.valueOf(totals[r]), r == 0 ? 114 : 118 + r * 20, 164, Graphics.TOP | Graphics.LEFT);
        }
    }
}
