/*
 * Runs a golf game's play screen. It decodes a hole into outlined shapes, waypoints and a height
 * map, paints a whole-course map, a zoomed map and a perspective view into offscreen images,
 * simulates shots and draws the HUD over them. loadAssets must run before any rendering, because
 * it allocates the buffers and images. loadHole must run before renderOverviews, which ends by
 * calling renderView. Per-player arrays are indexed by playerIndex, and a referenceAngle of
 * -100000 marks the view stale so updateInput's angle test asks for a redraw. tick copies the key
 * flags set by keyPressed and keyReleased into midlet.keys for updateInput, and a shot runs
 * launchBall, then animateBall until it returns false.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GolfCanvas
extends Canvas
implements CommandListener {

    public JavaGolfMIDlet midlet;
    /**
     * Shared by randomInt and by the per-pixel dither noise in renderView.
     */
    public Random random;

    /**
     * Perspective view, 172 by 128: renderView fills the top 62 rows with sky, then draws the 70
     * terrain rows translated down by 58, so they end at y 127.
     */
    public Image viewImage;
    /**
     * Index 0 shows the whole course at overviewScale and index 1 the area around the type-8 shape
     * at zoomScale; paintGame picks one depending on where the ball is.
     */
    public Image[] overviewImages;

    // 3d rendering
    public int[] projectedPoints;
    /**
     * Surface types of the projected shapes, 172 columns by 280 rows, row-major. Projected rows
     * are 1331200 / depth while terrain row r sits at depth 332800 / r. So each screen row of the
     * terrain pass owns four of these rows, starting at r << 2.
     */
    public byte[] terrainMap;
    /**
     * X positions of the edge crossings on the scanline being filled, measured from the box's left
     * edge in doubled units.
     */
    public int[] crossingBuffer;
    /**
     * Vertex x and y relative to the shape's box, doubled and shifted by -1 and +1 so no vertex
     * lies exactly on a scanline or a column. The y entries drop by 2 per scanline, so their sign
     * tells which side of the current row a vertex is on.
     */
    public int[] edgeBuffer;
    public int[] columnTops;
    /**
     * Index 1 is the recoloured copy, used while the player's luckStreaks entry is positive.
     */
    public Image[] horizonImages;

    // course data
    public short[][] courseShapes;
    /**
     * Up to two waypoints as x, y pairs in file units; selectClub shifts them left by 8 to compare
     * them with ball positions.
     */
    public short[] points;
    /**
     * Course box in file units, read from the hole header; detectSurface reports -2 for a ball
     * outside it.
     */
    public int courseMinX, courseMinY;
    public int courseMaxX, courseMaxY;
    /**
     * Top-left corner of the zoomed map in file units, like courseMinX; it stays -1000 if the hole
     * has no type-8 shape.
     */
    public int zoomX, zoomY;
    /**
     * Zoomed map scale: a difference in shape units times this, shifted right by 12, gives pixels.
     */
    public int zoomScale;
    /**
     * Whole-course map scale, chosen by loadHole so the course fits in 172 by 48 pixels.
     */
    public int overviewScale;
    /**
     * Number of waypoints read by loadHole.
     */
    public byte pointCount;
    public int mapWidth, mapHeight;
    /**
     * One height per grid cell, mapWidth by mapHeight. A cell spans 2048 ball units, and
     * terrainHeightAt interpolates between cells.
     */
    public byte[] heightMap;
    /**
     * Per-cell brightness in 0..64, built once per hole from the height difference between the
     * rows above and below each cell.
     */
    public byte[] shadeMap;

    // shot physics
    public int cupX, cupY;
    /**
     * Tee position in ball units, taken from the type-7 shape. Ball positions are compared exactly
     * with the tee and the cup to tell when the ball is on the tee or holed.
     */
    public int teeX, teeY;
    /**
     * Ball height in doubled height-map units; ground contact compares ballElevation >> 1 with
     * terrainHeightAt.
     */
    public int ballElevation;
    /**
     * Shape type under the ball, set by detectSurface: 0 when no shape contains the ball, -2 when
     * it is outside the course box.
     */
    public int surfaceType;
    public int previousSurface;
    /**
     * Velocity in ball units shifted left by 8: each step moves the ball by ballVelX >> 8.
     */
    public int ballVelX, ballVelY, ballVelZ;
    public boolean ballSettled;
    /**
     * Player's break input, -3..3, while the ball flies in state 12. At first ground contact
     * animateBall replaces it with a scaled value that drives sideways drift.
     */
    public int breakAmount;
    /**
     * Curve applied in flight: animateBall rotates the horizontal velocity by an angle
     * proportional to this on every step.
     */
    public int swingSpin;
    /**
     * Swing power, where 256 means full. Above 256 the speed grows linearly, below it the speed
     * falls off quadratically in computeShotVelocity.
     */
    public int powerFactor;
    public int shotPhase;

    // player state
    public int[] ballXs, ballYs;
    /**
     * Last ball position not over surface 3, updated on every flight step and at launch.
     */
    public int[] lastSafeXs, lastSafeYs;
    /**
     * Where the current shot started.
     */
    public int[] startXs, startYs;
    /**
     * Club 0..16; selectClub and updateInput never choose 1, 3 or 5.
     */
    public byte[] clubIndices;
    /**
     * Lie quality, 100 on the tee; computeSuccessChance blends it with the club's forgiveness.
     */
    public byte[] accuracies;
    /**
     * Aim heading in degrees as atan2Degrees returns it: 0 points toward decreasing y and 90
     * toward increasing x.
     */
    public short[] aimAngles;
    /**
     * Two entries per player: a strength rolled 1..16 by loadHole, then a direction in 4-degree
     * steps (0..89, multiplied by 4 when used).
     */
    public byte windVectors[];
    /**
     * Moves one step toward zero on each new hole and is re-rolled when it reaches zero. While it
     * is positive, the sky and horizon colours change, wind particles show, wind can grow, roll
     * damping drops by 16 and accuracy is cut after each stop.
     */
    public byte luckStreaks[];
    /**
     * Per-player indices into ballTable and clubTable, three entries per type, and the spin mode
     * 0..2.
     */
    public byte[] ballTypes, clubTypes, spinModes;
    /**
     * Hole index per player; it selects holeOffsets, the par and the horizon offset.
     */
    public byte[] courseIndices;
    /**
     * Aim angle the perspective view was last rendered for; -100000 marks the view stale.
     */
    public int referenceAngle;
    /**
     * Current player; per-player arrays are read at this index.
     */
    public byte playerIndex;
    /**
     * Read only for player 3: it picks the golfer image set and the number in the P label.
     */
    public byte playerVariant;
    /**
     * 128 particles of three shorts each: x, height and depth. A height of -64 tells paintGame to
     * respawn the particle at a random height instead of near the top.
     */
    public short[] particles;

    /**
     * Ball position when the view was rendered; projections in paintGame are made relative to it.
     */
    public int cameraX, cameraY;
    /**
     * Terrain height under the camera; heights in the view are drawn relative to it.
     */
    public int groundLevel;

    /**
     * Three shorts per club type: entry 0 adds to shot power and entry 1 to the success chance.
     */
    public short[] clubTable;
    /**
     * Three shorts per ball type: entry 0 adds to shot power; entry 1 feeds spin and break and
     * lowers the wind's effect.
     */
    public short[] ballTable;
    /**
     * Five bytes per surface type. Entry 0 is roll damping out of 256, entries 1 and 2 are the low
     * and high ends of the accuracy roll after a stop, and entry 3 is the bounce divisor.
     */
    public byte[] surfaceTable;

    /**
     * Incremented by each paintGame call; it drives the wind arrow animation.
     */
    public int frameCount;
    /**
     * Golfer animation frame: the bits above the low two pick one of three strips, the low two
     * bits pick a 58-pixel frame within it; renderView resets it to 0.
     */
    public int animFrame;

    /**
     * Digit cells of 16 pixels, five per row.
     */
    public Image digitSheet;
    public Image spinIcons;
    public Image dialIcon;
    public Image[] lieIcons;
    public Image[] shotIcons;
    public int extraCounter;

    // input
    public boolean[] keyDownFlags;
    public boolean[] keyUpFlags;
    public Command leftCommand;
    public Command rightCommand;
    /**
     * Text indices of the soft keys now shown, -1 for a blank one.
     */
    public int leftCommandId;
    public int rightCommandId;
    /**
     * Set by commandAction when the matching soft key fires.
     */
    public boolean leftPressed;
    public boolean rightPressed;

    /**
     * Per-player arrays hold four entries and windVectors two per player. The ball, accuracy, safe
     * and start position arrays hold five, because loadHole fills slot 4 alongside slot 3.
     */
    public GolfCanvas(JavaGolfMIDlet midlet) {
        this.random = new Random();
        this.points = new short[4];
        this.particles = new short[384];
        this.aimAngles = new short[4];
        this.clubIndices = new byte[4];
        this.ballTypes = new byte[4];
        this.clubTypes = new byte[4];
        this.spinModes = new byte[4];
        this.windVectors = new byte[8];
        this.luckStreaks = new byte[4];
        this.accuracies = new byte[5];
        this.ballXs = new int[5];
        this.ballYs = new int[5];
        this.lastSafeXs = new int[5];
        this.lastSafeYs = new int[5];
        this.startXs = new int[5];
        this.startYs = new int[5];
        this.courseIndices = new byte[4];
        this.midlet = midlet;
        setCommandListener(this);
        // One flag per mapped key: digits 0..9 plus '#' as 10 and '*' as 11.
        this.keyDownFlags = new boolean[12];
        this.keyUpFlags = new boolean[12];
    }

    /**
     * Reads the club, ball and surface tables, then allocates the render buffers and images.
     * System.gc runs between the groups to free memory before the next large allocation. Each icon
     * table holds pairs of resource offset and length, so an icon array has half as many entries
     * as its table.
     */
    public final void loadAssets() {
        this.clubTable = midlet.readShorts(21392, 66);
        this.ballTable = midlet.readShorts(21458, 66);
        this.surfaceTable = midlet.readBytes(21524, 50);
        System.gc();
        this.terrainMap = new byte[48160];
        // One lowest-drawn row per view column.
        this.columnTops = new int[172];
        this.overviewImages = new Image[2];
        this.overviewImages[0] = midlet.createImage(172, 48);
        this.overviewImages[1] = midlet.createImage(172, 48);
        this.viewImage = midlet.createImage(172, 128);
        System.gc();
        this.edgeBuffer = new int[4096];
        this.crossingBuffer = new int[128];
        this.horizonImages = new Image[2];
        this.horizonImages[0] = midlet.loadImage(9654, 3700);
        // Same picture as index 0, with its colours swapped through the table read here.
        this.horizonImages[1] = midlet.loadRecoloredImage(9654, 3700, midlet.readInts(20962, 124));
        int[] lieTable = midlet.readInts(22009, 48);
        lieIcons = new Image[lieTable.length >> 1];
        for(int i = 0; i < lieIcons.length; i++) {
            lieIcons[i] = midlet.loadImage(lieTable[i << 1], lieTable[(i << 1) + 1]);
        }
        int[] shotTable = midlet.readInts(22057, 24);
        shotIcons = new Image[shotTable.length >> 1];
        for(int j = 0; j < shotIcons.length; j++) {
            shotIcons[j] = midlet.loadImage(shotTable[j << 1], shotTable[(j << 1) + 1]);
        }
        digitSheet = midlet.loadImage(1118, 747);
        spinIcons = midlet.loadImage(4065, 195);
        dialIcon = midlet.loadImage(4260, 696);
    }

    /**
     * Decodes the current hole for playerIndex from two blocks found through holeOffsets[hole*4 ..
     * hole*4+3]: the shapes and waypoints, then the height map. With newHole set, the ball goes on
     * the tee and new wind and luck are rolled.
     */
    public final void loadHole(boolean newHole)
    {
        // holeOffsets holds four entries per hole: the offset and length of the shape block, then
        // the offset and length of the height block. courseIndices picks the hole.
        byte abyte0[] = midlet.readBytes(midlet.holeOffsets[courseIndices[playerIndex] << 2], midlet.holeOffsets[(courseIndices[playerIndex] << 2) + 1]);
        int i = 0;
        int j = abyte0.length;
        int k = 0;
        pointCount = 0;
        // The block's last byte is the shape count, and the waypoint loop below stops just before
        // it.
        courseShapes = new short[abyte0[j - 1]][];
        // Header: four 16-bit little-endian values giving the course box in file units.
        courseMinX = (abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8);
        courseMinY = (abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8);
        courseMaxX = (abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8);
        courseMaxY = (abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8);
        for(int l = 0; l < courseShapes.length; l++) {
            // A count byte n means n vertices: 7 header slots, n−1 more vertex pairs read below
            // and the closing copy, for 7 + 2n shorts. k tracks the longest shape so
            // projectedPoints can hold its smoothed form.
            courseShapes[l] = new short[7 + ((abyte0[i++] & 0xff) << 1)];
            if(courseShapes[l].length > k) {
                k = courseShapes[l].length;
            }
            // Shape layout: [0] surface type; [1..4] bounding box min x, min y, max x, max y;
            // [5..6] first vertex, then the other vertices and a closing copy of the first.
            // Coordinates are file units × 16, and ball units are shape units × 16.
            courseShapes[l][0] = (short)(abyte0[i++] & 0xff);
            for(int j3 = 5; j3 < 7; j3++) {
                // First vertex, stored absolute and scaled by 16 into shape units.
                courseShapes[l][j3] = (short)((abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8) << 4);
            }
            for(int k3 = 7; k3 < courseShapes[l].length - 2; k3 += 2) {
                int l3 = abyte0[i++] & 0xff;
                // 136 marks an absolute point, anything else is a packed delta
                if(l3 == 136) {
                    courseShapes[l][k3] = (short)((abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8) << 4);
                    courseShapes[l][k3 + 1] = (short)((abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8) << 4);
                } else {
                    // Delta byte: high nibble minus 8 is dx and low nibble minus 8 is dy, in file
                    // units. So 0x9A moves by (+1, +2), which is (+16, +32) in shape units.
                    courseShapes[l][k3] = (short)(courseShapes[l][k3 - 2] + ((l3 >> 4) - 8 << 4));
                    courseShapes[l][k3 + 1] = (short)(courseShapes[l][k3 - 1] + ((l3 & 0xf) - 8 << 4));
                }
            }

            // Closing copy of the first vertex, so every edge loop can read index i and i+2
            // without wrapping.
            courseShapes[l][courseShapes[l].length - 2] = courseShapes[l][5];
            courseShapes[l][courseShapes[l].length - 1] = courseShapes[l][6];
        }

        // Sized for the smoothed form of the longest shape: n vertices become 4n, giving 7 + 8n
        // entries.
        projectedPoints = new int[(k - 7 >> 1 << 3) + 7];
        // The remaining bytes before the count are waypoints, four bytes each.
        for(; i != j - 1; pointCount++) {
            points[pointCount << 1] = (short)((abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8));
            points[(pointCount << 1) + 1] = (short)((abyte0[i++] & 0xff) + ((abyte0[i++] & 0xff) << 8));
        }

        // Sentinels that remain if the hole has no type-8 or type-7 shape.
        zoomX = -1000;
        teeX = -1000;
        zoomScale = 256;
        for(int j1 = 0; j1 < courseShapes.length; j1++) {
            int l1 = courseShapes[j1].length - 2;
            // Single-vertex shapes (length 9) are not smoothed.
            if(l1 > 7) {
                // smooth the outline with a cubic curve through each point pair
                short smoothed[] = new short[(l1 - 5 >> 1 << 3) + 7];
                for(int l2 = 0; l2 < 7; l2++) {
                    smoothed[l2] = courseShapes[j1][l2];
                }

                for(int j4 = 7; j4 <= l1; j4 += 2) {
                    int i5 = j4 - 2;
                    int k5 = j4;
                    // Neighbour indices wrap around the closed outline. For the first segment i6
                    // is the last real vertex, and for the last segment j6 is the second vertex,
                    // so tangents stay continuous at the seam.
                    int i6 = 7 + ((j4 + l1) - 16) % (l1 - 5);
                    int j6 = 7 + (j4 - 5) % (l1 - 5);
                    short i7 = courseShapes[j1][i5];
                    short k7 = courseShapes[j1][k5];
                    // Control points sit a quarter of the neighbour-to-neighbour chord away from
                    // each end. i9, k9 and i10 are the power-basis coefficients of that cubic.
                    int i8 = i7 + (k7 - courseShapes[j1][i6] >> 2);
                    int k8 = k7 + (i7 - courseShapes[j1][j6] >> 2);
                    int i9 = 3 * (i8 - i7);
                    int k9 = 3 * (k8 - i8) - i9;
                    int i10 = (k7 - i7) - i9 - k9;
                    short j8 = courseShapes[j1][i5 + 1];
                    short l8 = courseShapes[j1][k5 + 1];
                    int j9 = j8 + (l8 - courseShapes[j1][i6 + 1] >> 2);
                    int l9 = l8 + (j8 - courseShapes[j1][j6 + 1] >> 2);
                    int k10 = 3 * (j9 - j8);
                    int i11 = 3 * (l9 - j9) - k10;
                    int k11 = (l8 - j8) - k10 - i11;
                    // Evaluates the cubic at t = 1/4, 2/4, 3/4 and 1 in Horner form, each >> 2
                    // being one factor of t. At t = 1 it lands exactly on the segment's end
                    // vertex, so the last segment ends on the closing copy.
                    for(int i12 = 1; i12 < 5; i12++) {
                        smoothed[((j4 - 7 >> 1 << 3) + (i12 << 1)) + 5] = (short)(i7 + (i12 * (i9 + (i12 * (k9 + (i12 * i10 >> 2)) >> 2)) >> 2));
                        smoothed[((j4 - 7 >> 1 << 3) + (i12 << 1)) + 6] = (short)(j8 + (i12 * (k10 + (i12 * (i11 + (i12 * k11 >> 2)) >> 2)) >> 2));
                    }

                }

                courseShapes[j1] = smoothed;
                l1 = courseShapes[j1].length - 2;
            }
            // The bounding box starts at the first vertex and is widened by every vertex before
            // the closing copy.
            courseShapes[j1][1] = courseShapes[j1][3] = courseShapes[j1][5];
            courseShapes[j1][2] = courseShapes[j1][4] = courseShapes[j1][6];
            for(int i2 = 7; i2 < l1; i2 += 2) {
                if(courseShapes[j1][i2] < courseShapes[j1][1]) {
                    courseShapes[j1][1] = courseShapes[j1][i2];
                } else if(courseShapes[j1][i2] > courseShapes[j1][3]) {
                    courseShapes[j1][3] = courseShapes[j1][i2];
                }
                if(courseShapes[j1][i2 + 1] < courseShapes[j1][2]) {
                    courseShapes[j1][2] = courseShapes[j1][i2 + 1];
                    continue;
                }
                if(courseShapes[j1][i2 + 1] > courseShapes[j1][4]) {
                    courseShapes[j1][4] = courseShapes[j1][i2 + 1];
                }
            }

            // Type 8 frames the zoomed map. Types 7 and 6 take the tee and the cup from the box's
            // max corner, which for a single-vertex shape is that vertex, shifted into ball units.
            switch(courseShapes[j1][0]) {
            case 8:
                // Fits the box plus a 96-unit margin into 172 by 48 pixels along the tighter axis.
                // 704512 is 172 × 4096 and 196608 is 48 × 4096, so units × zoomScale >> 12 spans
                // exactly 172 or 48 pixels.
                if((courseShapes[j1][3] - courseShapes[j1][1] + 96) * 48 > (courseShapes[j1][4] - courseShapes[j1][2] + 96) * 172) {
                    zoomScale = 704512 / (courseShapes[j1][3] - courseShapes[j1][1] + 96);
                } else {
                    zoomScale = 196608 / (courseShapes[j1][4] - courseShapes[j1][2] + 96);
                }
                // Centres the box: (max + min) << 3 is its centre in ball units, less 5636096 /
                // zoomScale, which is 86 pixels' worth (86 × 65536). Then >> 8 converts back to
                // file units.
                zoomX = (courseShapes[j1][3] + courseShapes[j1][1] << 3) - 5636096 / zoomScale >> 8;
                zoomY = ((courseShapes[j1][4] + courseShapes[j1][2] << 3) - 1572864 / zoomScale) + 256 >> 8;
                break;

            case 7:
                teeX = courseShapes[j1][3] << 4;
                teeY = courseShapes[j1][4] << 4;
                break;

            case 6:
                cupX = courseShapes[j1][3] << 4;
                cupY = courseShapes[j1][4] << 4;
                break;
            }
        }

        // Starts at 1024 and shrinks so the course spans at most 172 pixels wide and 48 high. For
        // a course 100 units wide, 44032 / 100 = 440, and 100 × 440 >> 8 = 171 pixels.
        overviewScale = 1024;
        if((courseMaxX - courseMinX) * overviewScale > 44032) {
            overviewScale = 44032 / (courseMaxX - courseMinX);
        }
        if((courseMaxY - courseMinY) * overviewScale > 12288) {
            overviewScale = 12288 / (courseMaxY - courseMinY);
        }
        abyte0 = midlet.readBytes(midlet.holeOffsets[(courseIndices[playerIndex] << 2) + 2], midlet.holeOffsets[(courseIndices[playerIndex] << 2) + 3]);
        // Height block: a width byte and a height byte, then one height byte per cell.
        mapWidth = abyte0[0];
        mapHeight = abyte0[1];
        heightMap = new byte[mapWidth * mapHeight];
        shadeMap = new byte[mapWidth * mapHeight];
        System.arraycopy(abyte0, 2, heightMap, 0, heightMap.length);
        int k1 = 0;
        // Shading compares the three cells above with the three below; edge cells lack those
        // neighbours and get the neutral 32.
        for(int j5 = 0; j5 < mapHeight; j5++) {
            for(int j7 = 0; j7 < mapWidth; j7++) {
                if(j5 == 0 || j7 == 0 || j5 == mapHeight - 1 || j7 == mapWidth - 1) {
                    shadeMap[k1] = 32;
                } else {
                    shadeMap[k1] = (byte)(32 + (3 * ((heightMap[(k1 - mapWidth) - 1] + heightMap[k1 - mapWidth] + heightMap[(k1 - mapWidth) + 1]) - heightMap[(k1 + mapWidth) - 1] - heightMap[k1 + mapWidth] - heightMap[k1 + mapWidth + 1]) >> 3));
                }
                if(shadeMap[k1] < 0) {
                    shadeMap[k1] = 0;
                } else if(shadeMap[k1] > 64) {
                    shadeMap[k1] = 64;
                }
                // Clamped to 0..64, then 64 − (64 − s)² / 64 brightens it. Flat ground at 32
                // becomes 48, and a sum difference of 16 gives 38, then 54.
                shadeMap[k1] = (byte)(64 - ((64 - shadeMap[k1]) * (64 - shadeMap[k1]) >> 6));
                k1++;
            }

        }

        // A new hole puts the ball on the tee before selectClub runs, because selectClub aims and
        // picks a club from the ball's position.
        if(newHole) {
            ballXs[playerIndex] = teeX;
            ballYs[playerIndex] = teeY;
            accuracies[playerIndex] = 100;
            // Player index 3 also resets slot 4.
            if(playerIndex == 3) {
                ballXs[4] = teeX;
                ballYs[4] = teeY;
                accuracies[4] = 100;
            }
            selectClub();
            // Strength 1..16 and direction 0..89, where each step is 4 degrees when used.
            windVectors[playerIndex << 1] = (byte)(randomInt(16) + 1);
            windVectors[1 + (playerIndex << 1)] = (byte)randomInt(90);
            // Moves the streak one step toward zero. At zero it is re-rolled: one time in three it
            // becomes 2 or 3, otherwise −1..−8.
            if(luckStreaks[playerIndex] > 0)
            {
                luckStreaks[playerIndex]--;
            } else
            if(luckStreaks[playerIndex] < 0) {
                luckStreaks[playerIndex]++;
            }
            if(luckStreaks[playerIndex] == 0)
            {
                luckStreaks[playerIndex] = randomInt(3) == 2 ? (byte)(randomInt(2) + 2) : (byte)-(randomInt(8) + 1);
            }
            // A positive streak raises wind below 12 by 0..3.
            if(luckStreaks[playerIndex] > 0 && windVectors[playerIndex << 1] < 12) {
                windVectors[playerIndex << 1] += randomInt(4);
            }
        }
        detectSurface();
        referenceAngle = -100000;
    }

    /**
     * Drops the shape arrays and the projection buffer. detectSurface, renderOverviews and
     * renderView all read courseShapes, so loadHole must run again before any of them.
     */
    public final void releaseShapes() {
        if(courseShapes != null) {
            for(int i = 0; i < courseShapes.length; i++) {
                if(courseShapes[i] != null) {
                    courseShapes[i] = null;
                }
            }

            courseShapes = null;
            projectedPoints = null;
        }
    }

    /**
     * Paints both maps. Index 0 uses overviewScale from the course's min corner, with its width
     * cut to the course; index 1 uses zoomScale from the zoom corner. Shapes are scanline-filled
     * with their type's pattern in order, so later shapes cover earlier ones.
     */
    public final void renderOverviews() {
        for(int i = 0; i < 2; i++)
        {
            Graphics g = overviewImages[i].getGraphics();
            int j = 172;
            if(i == 0) {
                j = ((courseMaxX - courseMinX) * overviewScale) >> 8;
            }
            g.setColor(6719573);
            g.fillRect(0, 0, j, 48);
            for(int j1 = 0; j1 < 4; j1++) {
                // Four nested one-pixel rectangles in different shades frame the image.
                g.setColor(395269 * j1 * 4);
                g.drawRect(j1, j1, (j - 1) - (j1 * 2), 47 - (j1 * 2));
            }

            int k = 172;
            int l = 48;
            int j2 = overviewScale;
            int k2 = courseMinX << 4;
            int l2 = courseMinY << 4;
            if(i == 1) {
                j2 = zoomScale;
                k2 = zoomX << 4;
                l2 = zoomY << 4;
            }
            for(int i3 = 0; i3 < courseShapes.length; i3++) {
                // Box corners in pixels: (shape units − origin) × scale >> 12, where the origin is
                // the min or zoom corner shifted from file units into shape units.
                int l3 = ((courseShapes[i3][1] - k2) * j2) >> 12;
                int i4 = ((courseShapes[i3][2] - l2) * j2) >> 12;
                int j4 = ((courseShapes[i3][3] - k2) * j2) >> 12;
                int k4 = ((courseShapes[i3][4] - l2) * j2) >> 12;
                // Type 6 draws a pole max(8, 3 × scale >> 8) pixels tall with a pennant a quarter
                // of that height, widening to its middle row and narrowing after. Setting j4 to −1
                // then skips the fill.
                if(courseShapes[i3][0] == 6 && l3 < k && j4 >= 0) {
                    int l4 = (j2 * 3) >> 8;
                    if(l4 < 8) {
                        l4 = 8;
                    }
                    g.setColor(8421504);
                    g.drawLine(l3, i4, l3, i4 - l4);
                    int j5 = l4 >> 2;
                    g.setColor(13631488);
                    for(int k5 = 0; k5 < j5; k5++) {
                        if(k5 <= j5 >> 1) {
                            g.drawLine(l3, (i4 - l4) + k5, l3 + ((k5 * 5 >> 1) + 1), (i4 - l4) + k5);
                        } else {
                            g.drawLine(l3, (i4 - l4) + k5, l3 + ((((j5 - 1) - k5) * 5 >> 1) + 1), (i4 - l4) + k5);
                        }
                    }

                    j4 = -1;
                }
                // Shapes whose box misses the image are skipped; the others have their box clamped
                // to it.
                if(l3 < k && i4 < l && j4 >= 0 && k4 >= 0) {
                    if(l3 < 0) {
                        l3 = 0;
                    }
                    if(i4 < 0) {
                        i4 = 0;
                    }
                    if(j4 >= k) {
                        j4 = k - 1;
                    }
                    if(k4 >= l) {
                        k4 = l - 1;
                    }
                    int i5 = courseShapes[i3].length - 2;
                    for(int l5 = 3; l5 < i5; l5 += 2) {
                        // Vertices go into edgeBuffer from index 2 on, so entries j−3..j hold one
                        // edge's two endpoints.
                        edgeBuffer[l5 - 1] = ((((courseShapes[i3][l5 + 2] - k2) * j2) >> 12) - l3 << 1) - 1;
                        edgeBuffer[l5] = ((((courseShapes[i3][l5 + 3] - l2) * j2) >> 12) - i4 << 1) + 1;
                    }

                    for(int i6 = i4; i6 <= k4; i6++) {
                        int j6 = 999;
                        int i7 = 0;
                        // Each scanline lowers every y by 2, one doubled pixel, before the sign
                        // test.
                        edgeBuffer[3] -= 2;
                        for(int j7 = 5; j7 < i5; j7 += 2) {
                            edgeBuffer[j7] -= 2;
                            // An edge counts only if its endpoints lie on opposite sides of the
                            // row and at least one of them is right of the box's left edge. The
                            // crossing x is then interpolated, and only positive values are kept.
                            if(edgeBuffer[j7 - 2] * edgeBuffer[j7] >= 0 || edgeBuffer[j7 - 3] <= 0 && edgeBuffer[j7 - 1] <= 0) {
                                continue;
                            }
                            int k7 = edgeBuffer[j7 - 3] - ((edgeBuffer[j7 - 1] - edgeBuffer[j7 - 3]) * edgeBuffer[j7 - 2]) / (edgeBuffer[j7] - edgeBuffer[j7 - 2]);
                            if(k7 <= 0) {
                                continue;
                            }
                            crossingBuffer[i7] = k7;
                            i7++;
                            if(k7 < j6) {
                                j6 = k7;
                            }
                        }

                        // With no crossing to the right of the box's left edge, the row is outside
                        // the shape.
                        if(i7 == 0) {
                            continue;
                        }
                        int l7 = i7;
                        // Walks the row run by run. An odd number of crossings still to the right
                        // means the current run is inside (even-odd rule). j6 is the distance to
                        // the nearest crossing in doubled units, so each run is j6 >> 1 pixels.
                        for(int i8 = l3; i8 <= j4; i8++) {
                            int k8 = j6;
                            int i9 = i8;
                            if((i7 & 1) == 1) {
                                switch(courseShapes[i3][0]) {
                                case 0:
                                    g.setColor(6719573);
                                    break;

                                case 1:
                                    // Alternates two colours in bands of 512 in row × (65536 /
                                    // scale), which ties the band width to course units rather
                                    // than pixels.
                                    g.setColor(((i6 * (65536 / j2)) & 1023) < 512 ? 11202150 : 8965188);
                                    break;

                                case 2:
                                    g.setColor(16777215);
                                    break;

                                // Widens the run by one pixel on each side and lays a base line.
                                // It then speckles random colours at random steps of 0..7 pixels
                                // until the run is used up.
                                case 3:
                                {
                                    i8--;
                                    j6 += 4;
                                    g.setColor(2722303);
                                    g.drawLine(i8, i6, i8 + (j6 >> 1), i6);
                                    for(; j6 >= 0 && i8 < 172 && i8 <= j4; ) {
                                        int l9 = randomInt(256);
                                        g.setColor(41 + (87 * l9 >> 8) << 16 | 137 + (55 * l9 >> 8) << 8 | 0xff);
                                        g.drawLine(i8, i6, i8, i6);
                                        i8 += l9 & 7;
                                        j6 -= (l9 & 7) << 1;
                                    }

                                    break;
                                }

                                // Base line, then speckles from four shades at random steps of
                                // 0..7 pixels.
                                case 4:
                                {
                                    g.setColor(8947848);
                                    g.drawLine(i8, i6, i8 + (j6 >> 1), i6);
                                    int l9 = randomInt(256);
                                    i8 += l9 & 7;
                                    j6 -= (l9 & 7) << 1;
                                    for(; j6 >= 0 && i8 < 172 && i8 <= j4; ) {
                                        int i10 = randomInt(256);
                                        g.setColor(4473924 + 1118481 * (i10 >> 3 & 3));
                                        g.drawLine(i8, i6, i8, i6);
                                        i8 += i10 & 7;
                                        j6 -= (i10 & 7) << 1;
                                    }

                                    break;
                                }

                                // Each pixel of the run gets its own random colour.
                                case 5:
                                    for(; j6 >= 0 && i8 < 172 && i8 <= j4; j6 -= 2) {
                                        int l9 = randomInt(256);
                                        g.setColor(29 + ((50 * l9) >> 8) << 16 | (51 + ((39 * l9) >> 8) << 8 | 20 + ((37 * l9) >> 8)));
                                        g.drawLine(i8, i6, i8, i6);
                                        i8++;
                                    }

                                    break;

                                case 8:
                                    g.setColor(12320546);
                                    break;

                                // Base line, then every other pixel in a checkerboard keyed on the
                                // parity of row + column.
                                case 9:
                                    g.setColor(2249984);
                                    g.drawLine(i8, i6, i8 + (j6 >> 1), i6);
                                    if(((i6 + i8) & 1) == 1) {
                                        i8++;
                                        j6 -= 2;
                                    }
                                    g.setColor(6706483);
                                    for(; j6 >= 0 && i8 < 172 && i8 <= j4; j6 -= 4) {
                                        g.drawLine(i8, i6, i8, i6);
                                        i8 += 2;
                                    }

                                    break;

                                default:
                                    break;
                                }
                                // Whatever is left of the run after a textured loop, or the whole
                                // run for solid types, is drawn in the current colour.
                                if(j6 > 0) {
                                    g.drawLine(i8, i6, i8 + (j6 >> 1), i6);
                                }
                            }
                            // After the run, the nearest crossing beyond the new column is found
                            // again, and i7 drops by one for each crossing just passed. With a
                            // single crossing left, the rest of the row is skipped.
                            i8 += (j6 + 1) >> 1;
                            if(i7 != 1) {
                                j6 = 999;
                                for(int i10 = 0; i10 < l7; i10++) {
                                    int j10 = crossingBuffer[i10] - ((i8 + 1 - l3) << 1);
                                    if(j10 > 0 && j10 < j6) {
                                        j6 = j10;
                                    } else if(j10 <= 0 && j10 >= k8 + ((i9 - i8 - 1) << 1)) {
                                        i7--;
                                    }
                                }

                            } else {
                                i8 = j4;
                            }
                        }

                    }

                    // Types 2 and 3 are always outlined; type 1 is outlined only on the
                    // whole-course map, through the fall-through.
                    byte outlineStyle = -1;
                    switch(courseShapes[i3][0]) {
                    case 1:
                        if(i == 1) {
                            break;
                        }
                        // falls through to draw the outline
                    case 2:
                    case 3:
                        outlineStyle = 0;
                        g.setColor(2250001);
                        break;
                    }
                    if(outlineStyle != -1) {
                        g.setStrokeStyle(outlineStyle);
                        int j8 = courseShapes[i3].length - 2;
                        for(int k9 = 5; k9 < j8; k9 += 2) {
                            g.drawLine(((courseShapes[i3][k9] - k2) * j2) >> 12, ((courseShapes[i3][k9 + 1] - l2) * j2) >> 12, ((courseShapes[i3][k9 + 2] - k2) * j2) >> 12, ((courseShapes[i3][k9 + 3] - l2) * j2) >> 12);
                        }

                        g.setStrokeStyle(0);
                    }
                }
            }

        }

        // The perspective view uses the same shapes, so it is rebuilt here too.
        renderView();
    }

    /**
     * Builds the perspective view in three passes. First come the sky and a wrapping horizon
     * strip, then every shape projected into terrainMap, then 70 terrain rows from the horizon
     * toward the camera, coloured by surface, fog and slope shade. Sprites for the cup and for
     * types 5 and 9 are drawn as their rows are reached. The camera sits 5120 depth units behind
     * the ball, looking along its aim.
     */
    public final void renderView() {
        animFrame = 0;
        long l = System.currentTimeMillis();
        // Per-hole offset that shifts the horizon image relative to the aim.
        short horizonOffset = midlet.readShorts(46394, 36)[courseIndices[playerIndex]];
        Graphics g = viewImage.getGraphics();
        // (i, j) is the unit aim direction ×1024, the same one shot velocities use.
        int i = sinDegrees(aimAngles[playerIndex]);
        int j = -cosDegrees(aimAngles[playerIndex]);
        if(luckStreaks[playerIndex] > 0) {
            g.setColor(7833753);
        } else {
            g.setColor(7846894);
        }
        g.fillRect(0, 0, 172, 62);
        // Cleared because the projection pass writes only the cells that shapes cover.
        for(int k = 0; k < 48160; k++) {
            terrainMap[k] = 0;
        }

        // Converts the heading to 256 steps per turn (× 32 / 45), so k4 & 0xff is the position in
        // the horizon image. Aim 90 with offset 0 gives 765 × 32 / 45 = 544, and 544 & 0xff = 32.
        // The image is drawn three times, one width apart, to cover the wrap.
        int k4 = (atan2Degrees(i, j) + 675 + horizonOffset << 5) / 45;
        for(int l5 = -1; l5 < 2; l5++) {
            g.drawImage(horizonImages[luckStreaks[playerIndex] <= 0 ? 0 : 1], 98 - (((k4 & 0xff) + (l5 << 8)) * horizonImages[0].getWidth() >> 8), 60 - horizonImages[0].getHeight(), 20);
        }

        // Ball height, stored doubled; the view is drawn relative to groundLevel.
        ballElevation = terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]) << 1;
        groundLevel = ballElevation >> 1;
        cameraX = ballXs[playerIndex];
        cameraY = ballYs[playerIndex];
        // project every shape into the view and rasterize it into terrainMap
        for(int i1 = 0; i1 < courseShapes.length; i1++) {
            projectedPoints[0] = courseShapes[i1][0];
            int j5 = courseShapes[i1].length;
            for(int j7 = 5; j7 < j5; j7 += 2) {
                int k1 = (courseShapes[i1][j7] << 4) - cameraX;
                int l1 = (courseShapes[i1][j7 + 1] << 4) - cameraY;
                // Rotates the vertex into view space: i2 is depth, with 5120 added so the ball
                // itself sits 5120 ahead, and l4 is the lateral offset. A depth of zero or less
                // becomes 64 so the divisions below stay finite.
                int i2 = ((k1 * i + l1 * j) >> 8) + 5120;
                int l4 = (-k1 * j + l1 * i) >> 8;
                if(i2 <= 0) {
                    i2 = 64;
                }
                // Screen column is 98 plus lateral × 162 / depth. Screen row is 1331200 / depth in
                // terrainMap's quarter-row units, so the ball's own depth of 5120 lands on row
                // 260.
                projectedPoints[j7] = 98 + (l4 >> 16) + (l4 * 162) / i2;
                projectedPoints[j7 + 1] = 1331200 / i2;
            }

            j5 -= 2;
            int i6 = projectedPoints[5];
            int j6 = i6;
            int k6 = projectedPoints[6];
            int l6 = k6;
            for(int l7 = 7; l7 < j5; l7 += 2) {
                if(projectedPoints[l7] < i6) {
                    i6 = projectedPoints[l7];
                } else if(projectedPoints[l7] > j6) {
                    j6 = projectedPoints[l7];
                }
                if(projectedPoints[l7 + 1] < k6) {
                    k6 = projectedPoints[l7 + 1];
                } else if(projectedPoints[l7 + 1] > l6) {
                    l6 = projectedPoints[l7 + 1];
                }
            }

            // The cup marks a single cell, with its row rounded down to a multiple of 4 because
            // the terrain pass samples only rows row << 2.
            if(projectedPoints[0] == 6) {
                if(i6 >= 0 && i6 < 172 && k6 < 280) {
                    terrainMap[(k6 & -4) * 172 + i6] = 6;
                }
            } else if(i6 < 172 && k6 < 280 && j6 >= 0 && projectedPoints[0] != 7) {
                // Type 7 is never rasterized. Other shapes whose box touches the 172 by 280 grid
                // are clamped to it and filled with the same crossing scheme as renderOverviews.
                if(i6 < 0) {
                    i6 = 0;
                }
                if(j6 >= 172) {
                    j6 = 171;
                }
                if(l6 >= 280) {
                    l6 = 279;
                }
                for(int l7 = 3; l7 < j5; l7 += 2) {
                    edgeBuffer[l7 - 1] = ((projectedPoints[l7 + 2] - i6) << 1) - 1;
                    edgeBuffer[l7] = ((projectedPoints[l7 + 3] - k6) << 1) + 1;
                }

                int l5 = k6;
                for(int k2 = k6 * 172; l5 <= l6; l5++, k2 += 172) {
                    int j3 = k2 + i6;
                    int k3 = 999;
                    int l3 = 0;
                    edgeBuffer[3] -= 2;
                    for(int i4 = 5; i4 < j5; i4 += 2) {
                        edgeBuffer[i4] -= 2;
                        if((edgeBuffer[i4 - 2] >= 0 || edgeBuffer[i4] <= 0) && (edgeBuffer[i4 - 2] <= 0 || edgeBuffer[i4] >= 0) || edgeBuffer[i4 - 3] <= 0 && edgeBuffer[i4 - 1] <= 0) {
                            continue;
                        }
                        int i5 = edgeBuffer[i4 - 1] - edgeBuffer[i4 - 3];
                        int j1 = edgeBuffer[i4 - 2];
                        int l1 = edgeBuffer[i4] - edgeBuffer[i4 - 2];
                        // Halves the numerator and denominator together until the operands are
                        // within ±1024, so i5 × j1 stays inside int range for far, stretched
                        // edges.
                        for(; (i5 > 1024 || i5 < -1024) && l1 > 1;) {
                            i5 >>= 1;
                            l1 >>= 1;
                        }

                        for(; (j1 > 1024 || j1 < -1024) && l1 > 1;) {
                            j1 >>= 1;
                            l1 >>= 1;
                        }

                        int i2 = edgeBuffer[i4 - 3] - ((i5 * j1) / l1);
                        if(i2 <= 0) {
                            continue;
                        }
                        crossingBuffer[l3] = i2;
                        l3++;
                        if(i2 < k3) {
                            k3 = i2;
                        }
                    }

                    if(l3 == 0) {
                        continue;
                    }
                    int j4 = l3;
                    for(int j2 = i6; j2 <= j6; j2++, j3++) {
                        int l2 = k3;
                        int m4 = j2;
                        if((l3 & 1) == 1) {
                            // Run length, cut at the right edge of the grid.
                            int j8 = 172 - j2 < ((k3 + 1) >> 1) ? 172 - j2 : (k3 + 1) >> 1;
                            if(j8 > 0) {
                                int k8 = 0;
                                // Types 1, 4, 5 and 9 extend the run by 0..2 pixels at each end
                                // and type 2 by 0..1, which roughens their edges. Both extensions
                                // stay inside columns 0..171.
                                if(projectedPoints[0] == 5 || projectedPoints[0] == 1 || projectedPoints[0] == 9 || projectedPoints[0] == 4) {
                                    k8 = 3;
                                } else if(projectedPoints[0] == 2) {
                                    k8 = 2;
                                }
                                if(k8 != 0) {
                                    int l8 = randomInt(k8);
                                    if(l8 > j2) {
                                        l8 = j2;
                                    }
                                    j2 -= l8;
                                    j3 -= l8;
                                    j8 += l8;
                                    l8 = randomInt(k8);
                                    if(l8 > (172 - j2) - j8) {
                                        l8 = (172 - j2) - j8;
                                    }
                                    j8 += l8;
                                }
                                for(; j8 > 0; j8--) {
                                    terrainMap[j3++] = (byte)projectedPoints[0];
                                    j2++;
                                }

                            }
                        } else {
                            j2 += (k3 + 1) >> 1;
                            j3 += (k3 + 1) >> 1;
                        }
                        if(l3 != 1) {
                            k3 = 999;
                            for(int i3 = 0; i3 < j4; i3++) {
                                int k1 = crossingBuffer[i3] - ((j2 + 1 - i6) << 1);
                                if(k1 > 0 && k1 < k3) {
                                    k3 = k1;
                                } else if(k1 <= 0 && k1 >= l2 + ((m4 - j2 - 1) << 1)) {
                                    l3--;
                                }
                            }

                        } else {
                            j2 = j6;
                        }
                    }

                }

            }
        }

        // Terrain rows are drawn at y 58..127.
        g.translate(0, 58);
        int bits = 0;
        int bitCount = 7;
        // Indexed by surface type 0..9, plus 10 and 11 for the two band shades of type 1; entry 3
        // follows the sky colour.
        int horizonColours[] = {
            3364096, 16711935, 13412966, luckStreaks[playerIndex] > 0 ? 7833753 : 7846894, 4473924, 2241280, 8965137, 16711935, 
            8965137, 2241280, 5605376, 4482560
        };
        int nearColours[] = {
            6719539, 16711935, 16772795, 3315966 + (horizonColours[3] & 0xfefefe) >> 1, 8947848, 4478225, 12320546, 16711935, 
            12320546, 4478225, 8965171, 6728226
        };
        for(int k2 = 0; k2 < nearColours.length; k2++) {
            // nearColours becomes the per-channel (near - horizon) / 16, so horizonColours +
            // nearColours·tint with tint 0..16 blends from the horizon colour to the near colour.
            nearColours[k2] = ((nearColours[k2] & 0xff0000) - (horizonColours[k2] & 0xff0000) >> 20 << 16) + ((nearColours[k2] & 0xff00) - (horizonColours[k2] & 0xff00) >> 12 << 8) + ((nearColours[k2] & 0xff) - (horizonColours[k2] & 0xff) >> 4);
        }

        // Per-surface dither: the shade drops by the mask plus a random 0..mask, so a larger mask
        // gives a grainier, darker surface.
        int ditherMasks[] = {
            7, 1, 3, 7, 7, 7, 0, 0, 1, 7, 
            0, 3
        };
        for(int l2 = 0; l2 < 172; l2++) {
            columnTops[l2] = 0;
        }

        // Three sprite sets of five-byte records: kind, x, y, width and height, placed around a
        // base point at 128, 256. ai3 holds each set's palette, indexed by kind.
        byte abyte1[][] = {
            midlet.readBytes(45939, 195), midlet.readBytes(46134, 175), midlet.readBytes(46309, 85)
        };
        int ai3[][] = {
            {
                4465152, 5583633, 6702114, 13056, 1131520, 1135872, 1140224
            }, {
                4465152, 5583650, 7816243, 2241280, 3359744, 4478208, 5596672
            }, {
                0, 0, 0, 17408, 21760, 26112, 1144576
            }
        };
        // terrain rows, from the horizon towards the camera
        for(int row = 0; row < 70; row++) {
            // Row r looks at depth 332800 / r, a quarter of the projection's 1331200 / depth,
            // which is why terrainMap is read at row << 2. Row 0 uses depth 332800.
            int depth = 332800 / (row == 0 ? 1 : row);
            // World units per screen column at this depth are about depth / 162, because 10616832
            // is 162 × 65536, the inverse of the projection. The row starts 98 columns left of
            // centre and steps by stepX, stepY.
            int lateral = -98 * (65536 / (1 + 10616832 / depth));
            // Column 0's world point: depth less the 5120 camera offset along the aim, plus the
            // lateral offset across it, added to the camera in ball units × 16.
            int worldX = ((depth - 5120) * i - lateral * j >> 8) + (cameraX << 4);
            int worldY = ((depth - 5120) * j + lateral * i >> 8) + (cameraY << 4);
            int step = lateral / -98;
            int stepX = -step * j >> 8;
            int stepY = step * i >> 8;
            // Vertical scale at this depth: height differences × scale >> 15 give pixels.
            int scale = 1327104 / depth;
            // Fog grows from 0 to about 252 down the rows. With 0..15 of noise added and >> 4, it
            // becomes the 0..16 tint; row 36 gives fog 132, so the tint is 8 or 9.
            int fog = row * 257 / 70;
            for(int column = 0; column < 172; column++) {
                // Sample point in height-map coordinates, 256 per cell. It is clamped so the cells
                // to the right and below always exist: at most cell mapWidth − 2 plus 255/256.
                int i1 = worldX >> 7;
                if(i1 < 0) {
                    i1 = 0;
                } else if(i1 > (mapWidth << 8) - 257) {
                    i1 = (mapWidth << 8) - 257;
                }
                int k7 = worldY >> 7;
                if(k7 < 0) {
                    k7 = 0;
                } else if(k7 > (mapHeight << 8) - 257) {
                    k7 = (mapHeight << 8) - 257;
                }
                int l7 = (k7 >> 8) * mapWidth + (i1 >> 8);
                // Bilinear height, as in terrainHeightAt but kept × 256, minus the camera's ground
                // level, then projected by scale.
                int i8 = (heightMap[l7] << 4) + ((heightMap[l7 + 1] - heightMap[l7]) * (i1 & 0xff) >> 4);
                int height = ((((heightMap[l7 + mapWidth] << 4) + ((heightMap[l7 + mapWidth + 1] - heightMap[l7 + mapWidth]) * (i1 & 0xff) >> 4) - i8) * (k7 & 0xff) >> 4) + (i8 << 4) - (groundLevel << 8)) * scale >> 15;
                // The clamp keeps row − height at most 69, so nothing is drawn below the strip.
                if(height < row - 69) {
                    height = row - 69;
                }
                // Each column paints only from just below columnTops down to this row's y, so a
                // row whose point sits at or above the last one adds nothing. Row 0 always paints,
                // and its texStep is 0 because its span can be empty.
                if(row == 0 || row - height > columnTops[column]) {
                    // Bilinear slope shade plus 7, reduced later by the dither.
                    int j8 = shadeMap[l7] + ((shadeMap[l7 + 1] - shadeMap[l7]) * (i1 & 0xff) >> 8);
                    int j9 = j8 + ((shadeMap[l7 + mapWidth] + ((shadeMap[l7 + mapWidth + 1] - shadeMap[l7 + mapWidth]) * (i1 & 0xff) >> 8) - j8) * (k7 & 0xff) >> 8) + 7;
                    // Each nextInt supplies eight 4-bit random values; bitCount tracks which
                    // nibble is in use.
                    if((bitCount = bitCount + 1 & 7) == 0) {
                        bits = random.nextInt();
                    } else {
                        bits >>= 4;
                    }
                    int tint = fog + (bits & 0xf) >> 4;
                    int texY = 0;
                    // texY runs from 0 to 255 down the painted span, so texY >> 6 picks which of
                    // this screen row's four terrainMap rows the pixel reads.
                    int texStep = row == 0 ? 0 : 255 / (row - height - columnTops[column]);
                    for(int l8 = columnTops[column] + 1; l8 <= row - height; l8++) {
                        byte surface = terrainMap[((row << 2) + (texY >> 6)) * 172 + column];
                        byte colour = surface;
                        if(colour == 1) {
                            colour = (byte)(10 + (worldY >> 12 & 1));
                        }
                        // Blend: the horizon colour plus tint × the per-channel step toward the
                        // near colour.
                        int i9 = horizonColours[colour] + nearColours[colour] * tint;
                        // Surface 3 is lightened toward white by a random 0..3 sixteenths of the
                        // gap and drawn unshaded at 64. Surface 8 gets lighter lines where x or y
                        // falls in one 512-unit band of every 4096.
                        if(colour == 3) {
                            i9 += ((16777215 - i9 & ~0xf0f0f) >> 4) * ((bits & 0xf) >> 2);
                            j9 = 64;
                        } else if(colour == 8 && ((worldY & 0xe00) == 2048 || (worldX & 0xe00) == 2048)) {
                            i9 = 16711422 + (i9 & 0xfefefe) >> 1;
                        }
                        if((bitCount = bitCount + 1 & 7) == 0) {
                            bits = random.nextInt();
                        } else {
                            bits >>= 4;
                        }
                        // Each channel's top nibble is multiplied by 8 + (shade − dither) >> 3.
                        // That factor is at most 16 for shade 71, so channels never carry into
                        // each other. Flat shade 55 with mask 7 gives 13 or 14.
                        g.setColor(((i9 & 0xf0f0f0) >> 4) * (8 + (j9 - ditherMasks[surface] - (bits & ditherMasks[surface]) >> 3)));
                        g.drawLine(column, l8, column, l8);
                        texY += texStep;
                    }

                }
                // Sprites read the row's first terrainMap row, where the cup cell was placed.
                byte cellType = terrainMap[(row << 2) * 172 + column];
                if(cellType == 6) {
                    // The pole is 1 + row × 5 / 140 pixels wide and at least 8 tall, shaded column
                    // by column. Wider poles get a base line, and the pennant is drawn as on the
                    // map.
                    int j2 = 1 + row * 5 / 140;
                    int j1 = 2 + row * 100 / 140;
                    if(j1 < 8) {
                        j1 = 8;
                    }
                    for(int l9 = 0; l9 < j2; l9++) {
                        g.setColor(1052688 * (((j2 - 1 - l9 << 1) + 1 << 1) / j2 + 12));
                        g.drawLine((column - (j2 >> 1)) + l9, row - height, (column - (j2 >> 1)) + l9, (row - height) - j1);
                    }

                    if(j2 > 1) {
                        g.setColor(6316128);
                        g.drawLine((column - (j2 >> 1)) - 1, row - height, (column - (j2 >> 1)) + j2, row - height);
                    }
                    int k2 = (j1 + 2) / 5;
                    g.setColor(13631488);
                    for(int i10 = 0; i10 < k2; i10++) {
                        if(i10 <= k2 >> 1) {
                            g.drawLine(column, (row - height) - j1 + i10, column + ((i10 * 5 >> 1) + 1), (row - height) - j1 + i10);
                        } else {
                            g.drawLine(column, (row - height) - j1 + i10, column + (((k2 - 1 - i10) * 5 >> 1) + 1), (row - height) - j1 + i10);
                        }
                    }

                } else if((cellType == 5 || cellType == 9) && row < 64 && randomInt(scale + 4) < 2) {
                    // Reached with chance 2 / (scale + 4), which falls toward the camera; rows
                    // 64..69 never get sprites.
                    switch(cellType) {
                    case 5:
                    case 9:
                    {
                        // Sprite size factor: 128 at the horizon, growing by 4096 / 70 per row.
                        // Record sizes are multiplied by it and shifted right by 13.
                        int j10 = 128 + (row << 12) / 70;
                        int k10;
                        if(cellType == 5) {
                            // Type 5 picks set 0 or 1 at random, and type 9 always uses set 2.
                            // Kind-2 records have their position jittered by ±4 and their size
                            // scaled by 192..255 / 256.
                            k10 = randomInt(255) >> 7;
                        } else {
                            k10 = 2;
                        }
                        for(int l10 = 0; l10 < abyte1[k10].length; l10 += 5) {
                            g.setColor(((ai3[k10][abyte1[k10][l10]] & 0xf0f0f0) >> 4) * (9 + (scale >> 5)));
                            int i11;
                            int j11;
                            int k11;
                            int l11;
                            if(abyte1[k10][l10] == 2) {
                                i11 = abyte1[k10][l10 + 1] + randomInt(9) - 4;
                                j11 = abyte1[k10][l10 + 2] + randomInt(9) - 4;
                                k11 = abyte1[k10][l10 + 3] * (192 + randomInt(64)) >> 8;
                                l11 = abyte1[k10][l10 + 4] * (192 + randomInt(64)) >> 8;
                            } else {
                                i11 = abyte1[k10][l10 + 1];
                                j11 = abyte1[k10][l10 + 2];
                                k11 = abyte1[k10][l10 + 3];
                                l11 = abyte1[k10][l10 + 4];
                            }
                            // Kinds below 3 are rectangles; the others are ellipses.
                            if(abyte1[k10][l10] < 3) {
                                g.fillRect(column + (((i11 & 0xff) - 128) * j10 >> 13), (row - height) - ((256 - (j11 & 0xff)) * j10 >> 13), (k11 & 0xff) * j10 >> 13, (l11 & 0xff) * j10 >> 13);
                            } else {
                                g.fillArc(column + (((i11 & 0xff) - 128) * j10 >> 13), (row - height) - ((256 - (j11 & 0xff)) * j10 >> 13), (k11 & 0xff) * j10 >> 13, (l11 & 0xff) * j10 >> 13, 0, 360);
                            }
                        }

                        // For type 5, each kind-4 record also gets up to (j10 >> 9) − 1 small
                        // blobs placed randomly inside its box. Each blob is drawn twice: a ring
                        // in palette entry 4 and a core in entry 6.
                        if(cellType == 5) {
                            for(int k12 = 0; k12 < abyte1[k10].length; k12 += 5) {
                                if(abyte1[k10][k12] == 4 && j10 >> 9 != 0) {
                                    for(int i13 = randomInt(j10 >> 9); i13 > 0; i13--) {
                                        int j13 = abyte1[k10][k12 + 3] & 0xff;
                                        int k13 = abyte1[k10][k12 + 4] & 0xff;
                                        int l13 = column + (((abyte1[k10][k12 + 1] & 0xff) + randomInt(j13 >> 1) + (j13 >> 2) - 128) * j10 >> 13) - 1;
                                        int i14 = (row - height) - ((256 - ((abyte1[k10][k12 + 2] & 0xff) + randomInt(k13 >> 1) + (k13 >> 2))) * j10 >> 13) - 1;
                                        int i12 = randomInt(scale >> 5);
                                        int j14 = randomInt(scale >> 5);
                                        g.setColor(((ai3[k10][4] & 0xf0f0f0) >> 4) * (9 + (scale >> 5)));
                                        g.fillArc(l13 - 1, i14 - 1, i12 + 2, j14 + 2, 0, 360);
                                        g.setColor(((ai3[k10][6] & 0xf0f0f0) >> 4) * (9 + (scale >> 5)));
                                        g.fillArc(l13, i14, i12, j14, 0, 360);
                                    }
                                }
                            }

                        }
                        break;
                    }

                    default:
                        break;
                    }
                }
                // Records this row's screen y for the next row's span test.
                columnTops[column] = row - height;
                worldX += stepX;
                worldY += stepY;
            }

        }

        // Columns the terrain never reached down to row 69 are filled with colour 0.
        g.setColor(0);
        for(int i4 = 0; i4 < 172; i4++) {
            if(columnTops[i4] < 69) {
                g.drawLine(i4, columnTops[i4] + 1, i4, 69);
            }
        }

        g.translate(0, -58);
        // Marks the view current for updateInput's 23-degree redraw test.
        referenceAngle = aimAngles[playerIndex];
        // A height of −64 makes paintGame respawn every particle at a random height.
        for(int j2 = 0; j2 < 128; j2++) {
            particles[j2 * 3 + 1] = -64;
        }

    }

    /**
     * Bilinear height at a position in ball units. Shifting right by 3 gives grid coordinates with
     * 256 steps per cell, clamped so the next cell exists. The result is in height-map units with
     * the fraction dropped: cells 10 and 20 sampled halfway across give 240 after the first blend,
     * and 3840 >> 8 = 15.
     */
    public final int terrainHeightAt(int x, int y)
    {
        int i = x >> 3;
        if(i < 0) {
            i = 0;
        } else if(i > (mapWidth << 8) - 257) {
            i = (mapWidth << 8) - 257;
        }
        int j = y >> 3;
        if(j < 0) {
            j = 0;
        } else if(j > (mapHeight << 8) - 257) {
            j = (mapHeight << 8) - 257;
        }
        int k = (i >> 8) + (j >> 8) * mapWidth;
        int l = (heightMap[k] << 4) + ((heightMap[k + 1] - heightMap[k]) * (i & 0xff) >> 4);
        l = ((((heightMap[k + mapWidth] << 4) + ((heightMap[(k + mapWidth) + 1] - heightMap[k + mapWidth]) * (i & 0xff) >> 4)) - l) * (j & 0xff) >> 4) + (l << 4) >> 8;
        return l;
    }

    /**
     * Aims at the farthest waypoint still more than 12800 ball units closer to the cup than the
     * ball, or else at the cup. Example: with the ball 100000 from the cup and waypoints 60000 and
     * 90000 away, only the first is under 87200. Then, unless the ball is on surface 8, it scores
     * every club except 1, 3 and 5 and keeps the best.
     */
    public final void selectClub() {
        int i = cupX;
        int j = cupY;
        int k = 0;
        int l = midlet.distance(cupX - ballXs[playerIndex], cupY - ballYs[playerIndex]);
        for(int i1 = 0; i1 < pointCount; i1++) {
            int k1 = midlet.distance((points[i1 << 1] << 8) - cupX, (points[(i1 << 1) + 1] << 8) - cupY);
            if(k1 < l - 12800 && k1 > k) {
                i = points[i1 << 1] << 8;
                j = points[(i1 << 1) + 1] << 8;
                k = k1;
            }
        }

        int j1 = l >> 8;
        aimAngles[playerIndex] = (short)atan2Degrees(i - ballXs[playerIndex], j - ballYs[playerIndex]);
        detectSurface();
        spinModes[playerIndex] = 0;
        ballElevation = terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]) << 1;
        int j2 = 0;
        if(surfaceType != 8) {
            int k2 = -1000000;
            for(int l2 = 0; l2 < 17; l2++) {
                if(l2 == 1 || l2 == 3 || l2 == 5) {
                    continue;
                }
                clubIndices[playerIndex] = (byte)l2;
                // computeCarry and computeSuccessChance read clubIndices, so each candidate is
                // written there before scoring; the final choice overwrites it.
                int carry = computeCarry();
                int chance = computeSuccessChance();
                // Expected distance: carry scaled by chance × (200 − chance) / 10000, less 16 per
                // missing percent. Overshooting costs half the excess and falling short costs the
                // full shortfall; the highest score wins.
                int i3 = (carry * chance * (200 - chance)) / 10000 - ((100 - chance) << 4);
                if(i3 > j1) {
                    i3 = (j1 - i3) >> 1;
                } else {
                    i3 -= j1;
                }
                // Off the tee, clubs 0..3 lose 128. Club 14 gains 128 when the chance is below 100
                // and the lie is not surface 2. Club 16 loses 24.
                if((ballXs[playerIndex] != teeX || ballYs[playerIndex] != teeY) && l2 <= 3) {
                    i3 -= 128;
                }
                if(chance < 100 && l2 == 14 && surfaceType != 2) {
                    i3 += 128;
                }
                if(surfaceType != 8 && l2 == 16) {
                    i3 -= 24;
                }
                if(i3 > k2) {
                    j2 = l2;
                    k2 = i3;
                }
            }

        } else {
            // On surface 8, club 16 is forced.
            j2 = 16;
        }
        clubIndices[playerIndex] = (byte)j2;
    }

    /**
     * In state 12 it only adjusts the break, with keys 2 and 8, until the ball lands. In other
     * states it re-renders the view when the aim has moved more than 23 degrees from
     * referenceAngle. In state 10 it also turns the aim, cycles spin and steps through clubs.
     */
    public final void updateInput() {
        if(midlet.state == 12) {
            if(!ballSettled) {
                // Break keys are cleared after use, so each press moves the break one step, held
                // within −3..3.
                if(breakAmount < 3 && midlet.keys[2]) {
                    breakAmount++;
                    midlet.keys[2] = false;
                } else if(breakAmount > -3 && midlet.keys[8]) {
                    breakAmount--;
                    midlet.keys[8] = false;
                }
            }
        } else {
            // No redraw when out of the course, holed, on surface 3, for player 3 in state 15, or
            // in state 25.
            if((aimAngles[playerIndex] < referenceAngle - 23 || aimAngles[playerIndex] > referenceAngle + 23) && surfaceType != -2 && (ballXs[playerIndex] != cupX || ballYs[playerIndex] != cupY) && (playerIndex != 3 || midlet.state != 15) && surfaceType != 3 && midlet.state != 25) {
                // The frame delay drops to 20 during the long render, then is restored from
                // midlet.frameDelay.
                midlet.setFrameDelay(20);
                renderView();
                midlet.setFrameDelay(midlet.frameDelay);
            }
            if(midlet.state == 10) {
                // Aim keys are not cleared, so holding one turns the aim by one degree per call.
                if(midlet.keys[4]) {
                    aimAngles[playerIndex]--;
                }
                if(midlet.keys[6]) {
                    aimAngles[playerIndex]++;
                }
                if(midlet.keys[0]) {
                    // Spin mode cycles 0, 1, 2.
                    spinModes[playerIndex] = (byte)((spinModes[playerIndex] + 1) % 3);
                    midlet.keys[0] = false;
                }
                if(surfaceType != 8) {
                    int i = (midlet.keys[8] ? 1 : 0) - (midlet.keys[2] ? 1 : 0);
                    if(i != 0) {
                        midlet.keys[8] = false;
                        midlet.keys[2] = false;
                        do {
                            // Steps through 17 clubs with wrap-around, skipping 1, 3 and 5: from
                            // 0, key 2 gives 16, and from 4, key 8 gives 6.
                            clubIndices[playerIndex] = (byte)((clubIndices[playerIndex] + 17 + i) % 17);
                        } while(clubIndices[playerIndex] == 1 || clubIndices[playerIndex] == 3 || clubIndices[playerIndex] == 5);
                    }
                }
            }
        }
    }

    /**
     * Draws the perspective view, an aim marker in it, wind particles, the map panel with the ball
     * and an aim line, the frame borders, the ball in the view and the golfer. Then it adds the
     * HUD in aim states and the break dial in state 12. It relies on cameraX, cameraY, groundLevel
     * and referenceAngle as renderView left them.
     */
    public final void paintGame(Graphics g) {
        frameCount++;
        g.drawImage(viewImage, 2, 53, 20);
        if(midlet.state == 10 || midlet.state == 24) {
            // Carry point projected with renderView's constants relative to the rendered aim, then
            // raised by its terrain height above groundLevel.
            int x3 = (computeCarry() << 1) / 5;
            int i = x3 * sinDegrees(aimAngles[playerIndex] - referenceAngle);
            int j = x3 * cosDegrees(aimAngles[playerIndex] - referenceAngle) + 5120;
            int k = (i >> 16) + (i * 162) / j + 98 + 2;
            int l = 111 + 332800 / j;
            int i1 = terrainHeightAt(cameraX + ((x3 * sinDegrees(aimAngles[playerIndex])) >> 2), cameraY - ((x3 * cosDegrees(aimAngles[playerIndex])) >> 2));
            int j1 = 1327104 / j;
            l -= ((i1 - groundLevel) * j1) >> 7;
            g.setColor(10066176);
            g.drawLine(k, l, k, (l - ((30 * j1) >> 8)) - 4);
            g.setColor(13421568);
            g.drawLine(k + 1, l, k + 1, (l - ((30 * j1) >> 8)) - 4);
        }
        // Wind particles move with the wind relative to the view and fall by 16 + strength / 4 per
        // frame. A particle with no height or depth left is respawned, and one leaving the side
        // the wind blows toward is killed.
        if(luckStreaks[playerIndex] > 0) {
            int k1 = (windVectors[playerIndex << 1] * sinDegrees((windVectors[(playerIndex << 1) + 1] << 2) - referenceAngle)) >> 10;
            int l1 = -(windVectors[playerIndex << 1] * cosDegrees((windVectors[(playerIndex << 1) + 1] << 2) - referenceAngle)) >> 10;
            g.setColor(8947848);
            g.setClip(2, 27, 172, 128);
            for(int i2 = 0; i2 < 384; i2 += 3) {
                if(particles[i2 + 1] > 0 && particles[i2 + 2] > 0) {
                    particles[i2] += k1 >> 1;
                    particles[i2 + 1] -= 16 + (windVectors[playerIndex << 1] >> 2);
                    particles[i2 + 2] += l1 >> 1;
                } else {
                    particles[i2] = (short)(randomInt(384) - 192);
                    particles[i2 + 1] = particles[i2 + 1] != -64 ? (short)(240 + randomInt(16)) : (short)randomInt(256);
                    particles[i2 + 2] = (short)(randomInt(randomInt(512) + 1) + 1);
                }
                if(particles[i2 + 1] <= 0 || particles[i2 + 2] <= 0) {
                    continue;
                }
                // Perspective factor from depth; it approaches 16 at great depth.
                int k2 = 0x10000 / (256 + (particles[i2 + 2] << 3)) + 16;
                int j3 = 88 + (((particles[i2] * k2) * 172) >> 12);
                int j4 = 85 + ((k2 * 105) >> 8) - ((((particles[i2 + 1] * k2) * 128) >> 14));
                g.drawLine(j3, j4, j3 + (((k1 * k2) * 172) >> 14), j4 + ((k2 * 128) >> 11));
                if(j3 < 0 && k1 < 0 || j3 > 172 && k1 > 0) {
                    particles[i2 + 1] = 0;
                }
            }

            g.setClip(0, 0, 176, 183);
        }
        g.setColor(0);
        g.fillRect(2, 2, 176, 48);
        int k2;
        int i3;
        int l3;
        // The zoomed map is used while the ball lies at least 3 file units inside its window,
        // whose width and height in ball units are 11272192 / zoomScale (172 × 65536) and 3145728
        // / zoomScale (48 × 65536). Otherwise the whole-course map is centred in the panel.
        if(ballXs[playerIndex] > (zoomX + 3) << 8 && ballXs[playerIndex] < ((zoomX - 3) << 8) + 11272192 / zoomScale && ballYs[playerIndex] > (zoomY + 3) << 8 && ballYs[playerIndex] < ((zoomY - 3) << 8) + 3145728 / zoomScale) {
            k2 = zoomScale;
            int j2 = (zoomX * k2) >> 8;
            i3 = (zoomY * k2) >> 8;
            g.drawImage(overviewImages[1], 2, 2, 20);
            // Ball to map pixel: ball × scale >> 16, less the origin's pixel offset, plus the
            // 2-pixel panel margin.
            l3 = ((ballXs[playerIndex] * k2) >> 16) - j2 + 2;
        } else {
            int l2 = ((courseMaxX - courseMinX) * overviewScale) >> 8;
            k2 = overviewScale;
            int k3 = (courseMinX * k2) >> 8;
            i3 = (courseMinY * k2) >> 8;
            g.setClip((176 - l2) >> 1, 2, l2, 48);
            g.drawImage(overviewImages[0], (176 - l2) >> 1, 2, 20);
            l3 = ((ballXs[playerIndex] * k2) >> 16) - k3 + 2 + ((172 - l2) >> 1);
        }
        int i4 = ((ballYs[playerIndex] * k2) >> 16) - i3 + 2;
        g.setClip(2, 2, 172, 48);
        if(midlet.state == 10 || midlet.state == 24 || midlet.state == 11) {
            // Aim line of carry length on the map, with a ring at the landing point.
            int j4 = ((computeCarry() * k2) >> 7) / 5;
            int k4 = l3 + ((j4 * sinDegrees(aimAngles[playerIndex])) >> 10);
            int l4 = i4 - ((j4 * cosDegrees(aimAngles[playerIndex])) >> 10);
            g.setColor(16711680);
            g.drawLine(l3, i4, k4, l4);
            g.setColor(16776960);
            g.drawLine(k4, l4, k4, l4);
            g.drawArc(k4 - 3, l4 - 3, 6, 6, 0, 360);
        }
        int j5 = terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]);
        // Draws a shadow at ground level and the ball raised by its height above ground. Both are
        // hidden when out of the course, in the cup, or resting at ground level on surface 3.
        if(surfaceType != -2 && (surfaceType != 3 || (ballElevation >> 1) != j5) && (ballXs[playerIndex] != cupX || ballYs[playerIndex] != cupY)) {
            g.setColor(0);
            g.drawLine(l3 - 1, i4 - 3, l3, i4 - 3);
            g.drawLine(l3 - 2, i4 - 2, l3 + 1, i4 - 2);
            g.drawLine(l3 - 1, i4 - 1, l3, i4 - 1);
            int l5 = i4 - (((ballElevation - (j5 << 1)) * k2) >> 14);
            g.drawLine(l3 - 1, l5 - 3, l3, l5 - 3);
            g.drawLine(l3 - 2, l5 - 2, l3 - 2, l5 - 1);
            g.drawLine(l3 + 1, l5 - 2, l3 + 1, l5 - 1);
            g.drawLine(l3 - 1, l5, l3, l5);
            g.setColor(16777215);
            g.drawLine(l3 - 1, l5 - 2, l3, l5 - 2);
            g.drawLine(l3 - 1, l5 - 1, l3, l5 - 1);
        }
        g.setClip(0, 0, 176, 183);
        g.setColor(10048785);
        g.drawRect(0, 0, 175, 182);
        g.drawLine(0, 51, 176, 51);
        g.setColor(7816192);
        g.drawLine(1, 1, 174, 1);
        g.drawLine(1, 1, 1, 49);
        g.drawLine(1, 52, 174, 52);
        g.drawLine(1, 52, 1, 180);
        g.setColor(12281378);
        g.drawLine(1, 50, 174, 50);
        g.drawLine(174, 2, 174, 50);
        g.drawLine(1, 181, 174, 181);
        g.drawLine(174, 53, 174, 181);
        g.setClip(2, 53, 172, 128);
        // Ball in the view, sized 20000 / (distance + 5120), with its shadow at ground height.
        // Skipped when the ball is holed or the view is stale.
        if((ballXs[playerIndex] != cupX || ballYs[playerIndex] != cupY) && referenceAngle != -100000) {
            int k5 = ballXs[playerIndex] - cameraX;
            int i6 = ballYs[playerIndex] - cameraY;
            int i7 = 20000 / (integerSqrt(k5 * k5 + i6 * i6) + 5120);
            if(i7 > 0) {
                int j7 = sinDegrees(referenceAngle);
                int k7 = -cosDegrees(referenceAngle);
                int l7 = ((k5 * j7 + i6 * k7) >> 8) + 5120;
                int i8 = (-k5 * k7 + i6 * j7) >> 8;
                if(l7 <= 0) {
                    l7 = 64;
                }
                int j8 = 98 + (i8 >> 16);
                j8 += (i8 * 162) / l7;
                j8 += 2;
                int k8 = 111 + 332800 / l7;
                l7 = 1327104 / l7;
                g.setColor(0);
                g.fillRect(j8 - (i7 >> 1), k8 - (((terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]) - groundLevel) * l7) >> 7), i7, i7 - 1);
                g.setColor(16777215);
                g.fillRect(j8 - (i7 >> 1), k8 - (((ballElevation >> 1) - groundLevel) * l7 >> 7) - 1, i7, i7);
            }
        }
        // Only one golfer set stays loaded: switching releases the other and runs the garbage
        // collector before loading. Player 3 uses set playerVariant, and set 1 is recoloured.
        byte golferSet = playerIndex != 3 ? 0 : playerVariant;
        if(midlet.golferImages[golferSet] == null) {
            midlet.golferImages[1 - golferSet] = null;
            midlet.golferImages[golferSet] = new Image[3];
            System.gc();
            if(golferSet == 0) {
                midlet.golferImages[0][0] = midlet.loadImage(26023, 1447);
                midlet.golferImages[0][1] = midlet.loadImage(27470, 1597);
                midlet.golferImages[0][2] = midlet.loadImage(29067, 1535);
            } else {
                midlet.golferImages[1][0] = midlet.loadRecoloredImage(26023, 1447, midlet.readInts(25014, 68));
                midlet.golferImages[1][1] = midlet.loadRecoloredImage(27470, 1597, midlet.readInts(25014, 68));
                midlet.golferImages[1][2] = midlet.loadRecoloredImage(29067, 1535, midlet.readInts(25014, 68));
            }
        }
        // animFrame >> 2 picks the strip and animFrame & 3 the 58-pixel frame shown through the
        // clip, so animFrame 6 draws strip 1 shifted left by 116.
        int l6 = midlet.golferImages[golferSet][animFrame >> 2].getHeight();
        g.setClip(55, 178 - l6, 58, l6);
        g.drawImage(midlet.golferImages[golferSet][animFrame >> 2], 55 - 58 * (animFrame & 3), 178 - l6, 20);
        g.setClip(2, 53, 172, 128);
        if(midlet.state == 11) {
            midlet.sprites[0][0].draw(g, 84, 98, 2);
        }
        // Aim-state HUD: hole number, score and par, distance to the cup, wind, club, carry, spin
        // and lie.
        if(midlet.state == 10 || midlet.state == 24 || midlet.state == 11) {
            byte hole = courseIndices[playerIndex];
            g.setColor(6684672);
            g.drawRect(4, 55, 2, 22);
            g.drawLine(4, 55, 32, 55);
            g.setColor(13369361);
            g.drawLine(5, 56, 5, 76);
            g.fillRect(7, 56, 26, 19);
            // Holes numbered above 9 draw cell 1 as the tens digit and (hole + 1) % 10 beside it,
            // so hole index 12 shows 1 and cell 3.
            if(hole > 8) {
                g.setClip(4, 57, 16, 16);
                g.drawImage(digitSheet, -12, 57, 20);
                g.setClip(17, 57, 16, 16);
                g.drawImage(digitSheet, 17 - (hole + 1) % 5 * 16, 57 - (hole + 1) % 10 / 5 * 16, 20);
            } else {
                g.setClip(12, 57, 16, 16);
                g.drawImage(digitSheet, 12 - (hole + 1) % 5 * 16, 57 - (hole + 1) / 5 * 16, 20);
            }
            int j8 = midlet.distance(cupX - ballXs[playerIndex], cupY - ballYs[playerIndex]);
            // Settings bit 0 scales shown distances by 117 / 128.
            if((midlet.settings & 1) != 0) {
                j8 = (j8 * 117) >> 7;
            }
            g.setColor(16772778);
            g.setClip(0, 0, 176, 183);
            // The shown count is the recorded score + 1, with par in parentheses.
            g.drawString(new StringBuffer().append(midlet.scores[midlet.scoreIndex()] + 1).append("(").append(midlet.pars[courseIndices[playerIndex]]).append(")").toString(), 35, 54, 20);
            g.drawString(String.valueOf(j8 >> 8), 17, 77, 17);
            g.setColor(16777215);
            g.drawRect(147, 55, 24, 16);
            g.setClip(148, 56, 23, 15);
            // Wind arrow: five chevrons slide along the wind direction relative to the view,
            // faster for stronger wind, drawn inside the 24 by 16 box.
            int k7 = (windVectors[(playerIndex << 1) + 1] << 2) - referenceAngle;
            int k8 = sinDegrees(k7) >> 2;
            int l8 = cosDegrees(k7) >> 2;
            int j9 = ((frameCount * 3 * windVectors[playerIndex << 1]) << 1 & 0xff) - 128;
            g.setColor(((luckStreaks[playerIndex] > 0 ? 7833753 : 7846894) & 0xfefefe) + 16711422 >> 1);
            for(int i9 = -2; i9 < 3; i9++) {
                int k9 = (k8 * (i9 * 256 + j9)) >> 8;
                int i10 = ((l8 * (i9 * 256 + j9)) >> 8) + 512;
                int j10 = 20 - ((24 * i10) >> 10);
                int l10 = 12 + (((24 + (((j10 + 4) * 24) / 24)) * k9) >> 10);
                g.drawLine(148 + l10, 56 + j10, 160 + (((24 + (((j10 + 4) * 24) / 24)) * (k9 - k8 - l8)) >> 10), 76 - ((24 * ((i10 - l8) + k8)) >> 10));
                g.drawLine(148 + l10, 56 + j10, 160 + (((24 + (((j10 + 4) * 24) / 24)) * (k9 - k8 + l8)) >> 10), 76 - ((24 * ((i10 - l8) - k8)) >> 10));
            }

            g.setClip(0, 0, 176, 183);
            byte clubGroup;
            // Clubs 0..4, 5..15 and 16 use shot icons 0, 1 and 2. Labels number clubs 0..4 as 1..5
            // and clubs 5..13 as 1..9.
            if(clubIndices[playerIndex] <= 4) {
                clubGroup = 0;
            } else if(clubIndices[playerIndex] != 16) {
                clubGroup = 1;
            } else {
                clubGroup = 2;
            }
            g.drawImage(shotIcons[clubGroup], 5, 156, 20);
            String s;
            if(clubIndices[playerIndex] <= 4) {
                s = midlet.format(midlet.text(18), String.valueOf(clubIndices[playerIndex] + 1 - 0));
            } else if(clubIndices[playerIndex] <= 13) {
                s = midlet.format(midlet.text(19), String.valueOf(clubIndices[playerIndex] + 1 - 5));
            } else if(clubIndices[playerIndex] == 14) {
                s = midlet.text(20);
            } else if(clubIndices[playerIndex] == 15) {
                s = midlet.text(21);
            } else {
                s = midlet.text(22);
            }
            int l9 = computeCarry();
            if((midlet.settings & 1) != 0) {
                l9 = (l9 * 117) >> 7;
            }
            g.setColor(11197951);
            g.drawString(String.valueOf(l9), 16, 155, 33);
            g.drawString(s, 30, 181, 36);
            g.setClip(4, 105, 13, 11);
            g.drawImage(spinIcons, 4 - (spinModes[playerIndex] == 1 ? 13 : 0), 105, 20);
            g.setClip(4, 116, 13, 11);
            g.drawImage(spinIcons, 4 - (spinModes[playerIndex] == 2 ? 13 : 0), 105, 20);
            g.setClip(0, 0, 176, 183);
            int l10 = computeSuccessChance();
            if(luckStreaks[playerIndex] > 0) {
                g.setColor(7833753);
            } else {
                g.setColor(7846894);
            }
            g.fillArc(147, 156, 22, 22, 0, 360);
            // Lie icon: icon 4 plus icon 5 on the tee, otherwise chosen by surface. Icon 0 is
            // drawn lower by (100 − chance) / 35 pixels, or / 45 on surface 4.
            byte lieIcon = 0;
            if(ballXs[playerIndex] == teeX && ballYs[playerIndex] == teeY) {
                lieIcon = 4;
                g.drawImage(lieIcons[0], 153, 158, 20);
                g.drawImage(lieIcons[5], 154, 167, 20);
            } else {
                if(surfaceType == 2) {
                    lieIcon = 3;
                    g.drawImage(lieIcons[0], 153, 162 + ((100 - l10) / 35), 20);
                } else if(surfaceType == 4) {
                    lieIcon = 1;
                    g.drawImage(lieIcons[0], 153, 162 + ((100 - l10) / 45), 20);
                } else if(surfaceType == 1 || surfaceType == 8) {
                    lieIcon = 4;
                    g.drawImage(lieIcons[0], 153, 162, 20);
                } else {
                    lieIcon = 2;
                    g.drawImage(lieIcons[0], 153, 162 + ((100 - l10) / 35), 20);
                }
            }
            g.drawImage(lieIcons[lieIcon], 147, 156, 20);
            if(l10 < 100) {
                g.setColor(11206587);
                g.drawString((new StringBuffer()).append(l10).append("%").toString(), 160, 156, 33);
            }
            if(playerIndex == 3) {
                g.setColor(16777215);
                g.drawString(new StringBuffer("P").append(playerVariant + 1).toString(), 146, 55, 24);
            }
        }
        // The break dial appears only in state 12 before landing, and never for club 16.
        if(ballSettled || midlet.state != 12 || clubIndices[playerIndex] == 16) {
            return;
        }
        int dialX = 139;
        int dialY = 134;
        g.drawImage(dialIcon, dialX, dialY, 20);
        g.setColor(16777215);
        if(breakAmount > 0) {
            // Cycles through breakAmount + 1 frames: breakAmount chevron positions stepping up the
            // dial, then one blank frame.
            int k11 = midlet.stateTicks % (breakAmount + 1);
            if(k11 != breakAmount) {
                byte upChevronRows[] = {
                    14, 9, 5
                };
                for(int l11 = 0; l11 < 4; l11++) {
                    g.drawLine(dialX + 13 + l11, (dialY + upChevronRows[k11]) - l11, dialX + 13 + l11, ((dialY + upChevronRows[k11]) - l11 - 3) + k11);
                    g.drawLine((dialX + 19) - l11, (dialY + upChevronRows[k11]) - l11, (dialX + 19) - l11, ((dialY + upChevronRows[k11]) - l11 - 3) + k11);
                }

            }
        } else if(breakAmount < 0) {
            int l11 = midlet.stateTicks % (-breakAmount + 1);
            if(l11 != -breakAmount) {
                byte downChevronRows[] = {
                    30, 35, 39
                };
                for(int i12 = 0; i12 < 4; i12++) {
                    g.drawLine(dialX + 13 + i12, dialY + downChevronRows[l11] + i12, dialX + 13 + i12, dialY + downChevronRows[l11] + i12 + 3 - l11);
                    g.drawLine(dialX + 19 - i12, dialY + downChevronRows[l11] + i12, dialX + 19 - i12, dialY + downChevronRows[l11] + i12 + 3 - l11);
                }

            }
        }
    }

    /**
     * Simulates the preview launch along one axis: each step adds ballVelY >> 8 to the distance,
     * gravity takes 5 and air drag 250/256. Bounces use surface type 1's roll factor and bounce
     * divisor (surfaceTable[5] and [8]). It stops once the ball is grounded and slower than 4096,
     * then rounds to the nearest 5, so 172 gives 170 and 173 gives 175. The ball velocities are
     * overwritten.
     */
    public final int computeCarry() {
        int i = 0;
        int j = 0;
        // Aim 180 puts all horizontal speed into ballVelY (sinDegrees(180) = 0), the only axis
        // this loop sums.
        computeShotVelocity(false);
        for(; ballVelY > 4096 || i > 0;) {
            j += ballVelY >> 8;
            i += ballVelZ -= 5;
            if(i < 0) {
                i = 0;
                ballVelY = (ballVelY * (surfaceTable[5] & 0xff)) >> 8;
                ballVelZ = -ballVelZ / surfaceTable[8];
            } else {
                ballVelY = (ballVelY * 250) >> 8;
            }
        }

        return ((j >> 8) + 2) / 5 * 5;
    }

    /**
     * Club forgiveness: clubs 0..4 give 11..15, 5..13 give 28..52, 14 gives 60, 15 gives 70 and 16
     * gives 5, and spin halves the gap to 100. Stats and club type scale it to j. The result
     * blends j² with accuracy²: accuracy 100 gives 100, and accuracy 50 with j 40 gives (2500 +
     * 800) / 100 = 33.
     */
    public final int computeSuccessChance() {
        byte accuracy = accuracies[playerIndex];
        byte club = clubIndices[playerIndex];
        int i;
        if(club <= 4) {
            i = 10 + (club + 1 - 0);
        } else if(club <= 13) {
            i = 25 + (club + 1 - 5) * 3;
        } else {
            if(club == 14) {
                i = 60;
            } else {
                if(club == 15) {
                    i = 70;
                } else {
                    i = 5;
                }
            }
        }
        if(spinModes[playerIndex] != 0) {
            i = 100 - ((100 - i) >> 1);
        }
        int j = (i * (256 + midlet.stats[2] * 6 + midlet.stats[3] * 2 + clubTable[clubTypes[playerIndex] * 3 + 1] * 3)) >> 8;
        return (accuracy * accuracy + (100 - accuracy) * (j * j) / 100) / 100;
    }

    /**
     * Shifts the position right by 4 into shape units, and a point outside the course box gives
     * −2. Shapes are tested from last to first, matching the drawing order in which later shapes
     * cover earlier ones. Each test is a box check, then an even-odd count of edge crossings along
     * the row; if nothing contains the point, the type is 0.
     */
    public final void detectSurface() {
        int i = ballXs[playerIndex] >> 4;
        int j = ballYs[playerIndex] >> 4;
        if(i < courseMinX << 4 || j < courseMinY << 4 || i >= courseMaxX << 4 || j >= courseMaxY << 4) {
            surfaceType = -2;
            return;
        }
        for(int k = courseShapes.length - 1; k >= 0; k--) {
            if(i < courseShapes[k][1] || j < courseShapes[k][2] || i > courseShapes[k][3] || j > courseShapes[k][4]) {
                continue;
            }
            int l = courseShapes[k].length - 2;
            boolean inside = false;
            // Y differences are doubled minus 1, as in the fill code, so the row never passes
            // exactly through a vertex.
            int i1 = (courseShapes[k][6] - j << 1) - 1;
            for(int i2 = 5; i2 < l; i2 += 2) {
                int l2 = (courseShapes[k][i2 + 3] - j << 1) - 1;
                if(i1 * l2 < 0) {
                    if(i1 > 0) {
                        if(((courseShapes[k][i2] - i << 1) - 1) * (i1 - l2) - ((i1 * (courseShapes[k][i2] - courseShapes[k][i2 + 2]) << 1)) > 0) {
                            inside = !inside;
                        }
                    } else if(((courseShapes[k][i2 + 2] - i << 1) - 1) * (l2 - i1) - ((l2 * (courseShapes[k][i2 + 2] - courseShapes[k][i2]) << 1)) > 0) {
                        inside = !inside;
                    }
                }
                i1 = l2;
            }

            if(inside) {
                surfaceType = courseShapes[k][0];
                return;
            }
        }

        surfaceType = 0;
    }

    /**
     * Records the start and last safe positions and resets the break. It bends the aim by
     * swingSpin × (10 − stats[1]) × a random 0..23 >> 10, or 0..71 for club 16, and computes the
     * real velocities from that aim. Finally it scales swingSpin to 70 percent times a stats and
     * ball factor for the flight.
     */
    public final void launchBall()
    {
        startXs[playerIndex] = ballXs[playerIndex];
        startYs[playerIndex] = ballYs[playerIndex];
        lastSafeXs[playerIndex] = ballXs[playerIndex];
        lastSafeYs[playerIndex] = ballYs[playerIndex];
        previousSurface = surfaceType;
        ballSettled = false;
        breakAmount = 0;
        aimAngles[playerIndex] += (swingSpin * (10 - midlet.stats[1]) * randomInt(clubIndices[playerIndex] != 16 ? 24 : 72)) >> 10;
        computeShotVelocity(true);
        swingSpin = (swingSpin * ((70 * (256 + midlet.stats[1] * 2 + midlet.stats[2] * 7 + ballTable[ballTypes[playerIndex] * 3 + 1] * 2)) >> 8)) / 100;
    }

    /**
     * realShot true computes the real launch, with power and a miss roll; false is the preview
     * used by computeCarry, with spin mode penalties and no randomness.
     */
    public final void computeShotVelocity(boolean realShot) {
        // Base power from stats[0] and the club and ball tables.
        int j1 = 1300 + (midlet.stats[0] * 12 + clubTable[clubTypes[playerIndex] * 3 + 0] * 10 + ballTable[ballTypes[playerIndex] * 3 + 0] * 8);
        if(realShot) {
            // Power above 256 scales linearly; below it, 256 − (256 − p)² / 256, so p = 128 gives
            // 192, or 75 percent.
            if(powerFactor > 256) {
                j1 = (j1 * powerFactor) >> 8;
            } else {
                j1 = (j1 * (256 - (((256 - powerFactor) * (256 - powerFactor)) >> 8))) >> 8;
            }
        } else if(spinModes[playerIndex] == 1) {
            // Preview only: spin modes shorten the previewed shot.
            j1 = (j1 * 244) >> 8;
        } else if(spinModes[playerIndex] == 2) {
            j1 = (j1 * 228) >> 8;
        }
        int i;
        int k1;
        // Club 16 launches flat at angle 0. The other clubs get a launch angle k1 derived from the
        // club number, with speed scaled by the cosine of a related angle.
        if(clubIndices[playerIndex] == 16) {
            k1 = 0;
            i = j1 * 200 >> 8;
        } else if(clubIndices[playerIndex] <= 4) {
            // Clubs 0..4: i3 = 11 + 3 × club, speed uses 350 × cos(2 × i3 − 5), and launch is 15 +
            // (i3 − 15) / 2, so club 0 launches at 13 degrees.
            int i3 = 11 + clubIndices[playerIndex] * 3;
            i = j1 * 350 * cosDegrees(i3 * 2 - 5) >> 18;
            k1 = 15 + (i3 - 15 >> 1);
        } else {
            int i3;
            // Clubs 5..13 have i3 = 4 × club − 5 (15..47), and clubs 14 and 15 have 52 and 58;
            // club 9 gives i3 = 31 and a launch of 28.
            if(clubIndices[playerIndex] <= 13) {
                i3 = clubIndices[playerIndex] * 4 - 5;
            } else {
                i3 = clubIndices[playerIndex] * 6 - 32;
            }
            i = j1 * 280 * cosDegrees(i3 + 5) >> 18;
            k1 = 25 + ((i3 - 25) >> 1);
        }
        // Spin mode 1 halves the launch angle; mode 2 moves it an eighth of the way toward 50.
        if(spinModes[playerIndex] == 1) {
            k1 >>= 1;
        } else if(spinModes[playerIndex] == 2) {
            k1 = 50 - (((50 - k1) * 7) >> 3);
        }
        int k2 = realShot ? aimAngles[playerIndex] : 180;
        if(realShot) {
            // Miss roll: the chance drops when power exceeds 256, and stats[3] lowers the roll. A
            // roll at or above the chance cuts speed and launch and bends the aim by up to ±(16 −
            // (2·stats[2] − stats[3]) / 2), half of which also goes into swingSpin. Chance 80 with
            // roll 90 keeps 30/40 of the speed and 60/70 of the launch.
            int j2 = computeSuccessChance();
            if(j2 != 100) {
                if(powerFactor > 256) {
                    j2 = (j2 * (512 - powerFactor)) >> 8;
                }
                int k3 = randomInt(101) - midlet.stats[3] * 2;
                if(k3 >= j2) {
                    i = (i * (120 - k3)) / (120 - j2);
                    k1 = (k1 * (150 - k3)) / (150 - j2);
                    int i4 = 16 - (((midlet.stats[2] * 2 - midlet.stats[3]) >> 1));
                    int k4 = randomInt(i4 * 2 + 1) - i4;
                    k2 += k4;
                    swingSpin += k4 >> 1;
                }
            }
        }
        // Horizontal speed is i·cos(launch) along the aim and vertical speed is i·sin(launch) / 3.
        ballVelX = ((i * sinDegrees(k2)) >> 2) * cosDegrees(k1) >> 10;
        ballVelY = ((i * -cosDegrees(k2)) >> 2) * cosDegrees(k1) >> 10;
        ballVelZ = ((i * sinDegrees(k1)) >> 10) / 3;
        if(realShot) {
            // Real shots fly at 2/5 of the horizontal and 1/5 of the vertical speed, and the slope
            // one step ahead is added so the launch follows the ground.
            ballVelX = (ballVelX << 1) / 5;
            ballVelY = (ballVelY << 1) / 5;
            ballVelZ = (ballVelZ << 1) / 10;
            ballVelZ += terrainHeightAt(ballXs[playerIndex] + (ballVelX >> 8), ballYs[playerIndex] + (ballVelY >> 8)) - terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]);
        }
    }

    /**
     * Advances the ball two substeps per call, or one for club 16, and returns false once it
     * stops. In the air it applies gravity, drag, wind, spin, cup capture and the effects of
     * surfaces 5 and 9. On the ground it sets the break at first contact, then rolls with damping,
     * slope and break, holes out, or stops on surface 3.
     */
    public final boolean animateBall() {
        boolean stopped = false;
        for(int i = clubIndices[playerIndex] != 16 ? 2 : 1; i-- != 0 && !stopped;) {
            ballXs[playerIndex] += ballVelX >> 8;
            ballYs[playerIndex] += ballVelY >> 8;
            ballVelZ--;
            ballElevation += ballVelZ;
            detectSurface();
            if(surfaceType == -2) {
                stopped = true;
            } else {
                int j = terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]);
                int k = cupX - ballXs[playerIndex] >> 4;
                int l = cupY - ballYs[playerIndex] >> 4;
                int i1 = k * k + l * l;
                if((ballElevation >> 1) <= j) {
                    ballElevation = j << 1;
                    if(!ballSettled) {
                        int j1 = 0;
                        byte club = clubIndices[playerIndex];
                        if(club <= 4) {
                            j1 = (club - 0) * 5;
                        } else if(club <= 13) {
                            j1 = 10 + (club - 5) * 5;
                        } else if(club == 14) {
                            j1 = 65;
                        } else if(club == 15) {
                            j1 = 70;
                        }
                        // First contact turns the −3..3 input into a drift factor: × 8, × a club
                        // factor (0..20 for clubs 0..4, 10..50 for 5..13, 65, 70, and 0 for club
                        // 16), × a stats and ball factor / 256, then / 100.
                        breakAmount = ((breakAmount << 3) * j1 * (256 + midlet.stats[1] * 2 + midlet.stats[2] * 7 + ballTable[ballTypes[playerIndex] * 3 + 1] * 2)) >> 8;
                        breakAmount /= 100;
                        ballSettled = true;
                    }
                    // Within √24 shape units of the cup, a ball slower than 128 units per step
                    // drops in. A faster one is pulled toward the cup at half speed with a small
                    // hop.
                    if(i1 < 24) {
                        if((ballVelX >> 8) * (ballVelX >> 8) + (ballVelY >> 8) * (ballVelY >> 8) < 16384) {
                            stopped = true;
                            ballXs[playerIndex] = cupX;
                            ballYs[playerIndex] = cupY;
                        } else {
                            ballVelX = (ballVelX >> 1) + ((cupX - ballXs[playerIndex]) << 7);
                            ballVelY = (ballVelY >> 1) + ((cupY - ballYs[playerIndex]) << 7);
                            ballVelZ += randomInt(2) + 1;
                        }
                    } else if(surfaceType == 3) {
                        stopped = true;
                    } else {
                        // Roll damping out of 256 for this surface, 16 lower while the streak is
                        // positive.
                        int k1 = surfaceTable[surfaceType * 5 + 0] & 0xff;
                        if(luckStreaks[playerIndex] > 0 && k1 > 16) {
                            k1 -= 16;
                        }
                        ballVelX = (ballVelX * k1) >> 8;
                        ballVelY = (ballVelY * k1) >> 8;
                        int i2 = terrainHeightAt(ballXs[playerIndex] + (ballVelX >> 8), ballYs[playerIndex] + (ballVelY >> 8)) - terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex]);
                        // Vertical velocity follows the slope ahead, with the surface's bounce
                        // divisor damping the difference.
                        ballVelZ = i2 + ((i2 - ballVelZ) / surfaceTable[surfaceType * 5 + 3]);
                        // Slope pull: height differences 128 units to either side push the ball
                        // downhill.
                        ballVelX -= (terrainHeightAt(ballXs[playerIndex] + 128, ballYs[playerIndex]) - terrainHeightAt(ballXs[playerIndex] - 128, ballYs[playerIndex])) << 7;
                        ballVelY -= (terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex] + 128) - terrainHeightAt(ballXs[playerIndex], ballYs[playerIndex] - 128)) << 7;
                        if(breakAmount != 0) {
                            ballXs[playerIndex] += (ballVelX * breakAmount) >> 12;
                            ballYs[playerIndex] += (ballVelY * breakAmount) >> 12;
                        }
                    }
                    // Both components below 4096, that is 16 units per step, stop the ball.
                    if(ballVelX > -4096 && ballVelX < 4096 && ballVelY > -4096 && ballVelY < 4096) {
                        stopped = true;
                    }
                } else {
                    ballVelX = (ballVelX * 250) >> 8;
                    ballVelY = (ballVelY * 250) >> 8;
                    // Wind force grows with height and shrinks by 32/256 per unit of the ball
                    // type's entry 1.
                    int j2 = windVectors[playerIndex << 1] * ((((ballElevation >> 6) + 128) * (256 - ballTable[ballTypes[playerIndex] * 3 + 1] * 32)) >> 8);
                    ballVelX += (sinDegrees(windVectors[(playerIndex << 1) + 1] << 2) * j2) >> 13;
                    ballVelY -= (cosDegrees(windVectors[(playerIndex << 1) + 1] << 2) * j2) >> 13;
                    if(swingSpin != 0) {
                        // Spin rotates the horizontal velocity by about 3 × swingSpin / 8192
                        // radians per step.
                        int l2 = ballVelX - ((3 * swingSpin * ballVelY) >> 13);
                        int i3 = ballVelY + ((3 * swingSpin * ballVelX) >> 13);
                        ballVelX = l2;
                        ballVelY = i3;
                    }
                    int k2 = (ballElevation >> 1) - j;
                    // Low over the cup (within √5 shape units and under 50 above ground), the ball
                    // is pulled in and pushed down.
                    if(i1 < 5 && k2 < 50) {
                        ballVelX += (cupX - ballXs[playerIndex]) << 8;
                        ballVelY += (cupY - ballYs[playerIndex]) << 8;
                        ballVelZ -= randomInt(8);
                    } else if(surfaceType == 5 && k2 < 160) {
                        // Over surface 5 below 160, there is one chance in 32 + stats[3] of a
                        // random deflection at half speed. Otherwise, above 32, the ball slows to
                        // 240/256 with ±4 jitter.
                        if(randomInt(32 + midlet.stats[3]) == 16) {
                            int j3 = integerSqrt((ballVelX >> 8) * (ballVelX >> 8) + (ballVelY >> 8) * (ballVelY >> 8)) >> 1;
                            int l4 = randomInt(360);
                            ballVelX = (j3 * cosDegrees(l4)) >> 2;
                            ballVelY = (j3 * sinDegrees(l4)) >> 2;
                            ballVelZ -= 8 + randomInt(16);
                        } else if(k2 > 32) {
                            ballVelX = ((ballVelX * 240) >> 8) + (((randomInt(9) - 4) << 8));
                            ballVelY = ((ballVelY * 240) >> 8) + (((randomInt(9) - 4) << 8));
                            ballVelZ -= randomInt(2);
                        }
                    } else if(surfaceType == 9 && k2 < 40) {
                        // Over surface 9 below 40, the ball slows to 240/256 with ±16 jitter.
                        ballVelX = ((ballVelX * 240) >> 8) + (((randomInt(33) - 16) << 8));
                        ballVelY = ((ballVelY * 240) >> 8) + (((randomInt(33) - 16) << 8));
                        ballVelZ -= randomInt(4);
                    }
                }
                // Any position not over surface 3 becomes the last safe position.
                if(surfaceType != 3) {
                    lastSafeXs[playerIndex] = ballXs[playerIndex];
                    lastSafeYs[playerIndex] = ballYs[playerIndex];
                }
            }
        }

        // A stop inside the course makes the view stale. Off surface 3 it also rolls a new
        // accuracy between the surface's two bounds, cut to 224/256 when the streak is positive
        // and the roll is not 100.
        if(stopped && surfaceType != -2) {
            referenceAngle = -100000;
            if(surfaceType != 3) {
                accuracies[playerIndex] = (byte)(surfaceTable[surfaceType * 5 + 1] + ((surfaceTable[surfaceType * 5 + 2] - surfaceTable[surfaceType * 5 + 1]) * randomInt(256) >> 8));
                if(luckStreaks[playerIndex] > 0 && accuracies[playerIndex] != 100) {
                    accuracies[playerIndex] = (byte)((accuracies[playerIndex] * 224) >> 8);
                }
            }
        }
        return !stopped;
    }

    /**
     * Newton's method starting from i, stopping once an estimate fails to decrease; the last
     * estimate before it is floor(√i): 10 gives 3 and 8 gives 2. Returns i itself for i ≤ 0.
     */
    public static int integerSqrt(int i) {
        int j = i;
        if(i > 0) {
            do {
                int k = j;
                j = j + i / j >> 1;
                if(j >= k || j <= 0) {
                    j = k;
                    break;
                }
            } while(true);
        }
        return j;
    }

    /**
     * Returns the degrees a for which (sinDegrees(a), -cosDegrees(a)) points along (x, y), the
     * convention shot velocities use: (0, -r) gives 0 and (r, 0) gives 90. (0, 0) gives 0.
     */
    public final int atan2Degrees(int x, int y) {
        if(x == 0 && y == 0) {
            return 0;
        }
        // Scales x and y together into roughly ±2048..±4096, so x² + y² fits in an int and the
        // ratio keeps its precision.
        for(; x < 2048 && y < 2048 && x > -2048 && y > -2048; y <<= 1) {
            x <<= 1;
        }

        for(; x > 4096 || y > 4096 || x < -4096 || y < -4096; y >>= 1) {
            x >>= 1;
        }

        int i = x > 0 ? x : -x;
        int j = y > 0 ? y : -y;
        int k = j > i ? 0 : -90;
        // l is the sine, × 1024, of the angle from the larger axis. The result adds arcsine(l) ≈ l
        // + l³ / 6 (171 / 1024 ≈ 1/6), converted from radians × 1024 to degrees by × 8 / 143.
        int l = ((j > i ? x : y) << 10) / integerSqrt(x * x + y * y);
        if(j > i) {
            if(y > 0) {
                k += 180;
            } else {
                l = -l;
            }
        } else if(x > 0) {
            k += 180;
        } else {
            l = -l;
        }
        return k + (j > i ? -1 : 1) * (l + ((l * (l * l >> 8) >> 10) * 171 >> 12) << 3) / 143;
    }

    public final int sinDegrees(int angle)
    {
        for(; angle > 180; angle -= 360);
        for(; angle < -180; angle += 360);
        // Folds the angle into −45..45 using sin(180 − a), cos(a − 90) and their negatives, the
        // range where the series below is accurate.
        if(angle > 135) {
            return sinDegrees(180 - angle);
        }
        if(angle > 45) {
            return cosDegrees(angle - 90);
        }
        if(angle < -135) {
            return -sinDegrees(angle + 180);
        }
        if(angle < -45) {
            return -cosDegrees(angle + 90);
        }
        // Degrees to radians × 1024 (× 143 / 8, about 1024·π/180), then x − x³/6 + x⁵/120 −
        // x⁷/5040 in fixed point. Sin 30 gives 536 − 24 = 512, which is one half.
        angle = (angle * 143) >> 3;
        int i = 0;
        int term = angle;
        i += term;
        term = ((term * angle >> 11) * angle / 3) >> 10;
        i -= term;
        term = ((term * angle >> 12) * angle / 5) >> 10;
        i += term;
        i -= ((term * angle / 6 >> 10) * angle / 7) >> 10;
        return i;
    }

    public final int cosDegrees(int angle) {
        for(; angle > 180; angle -= 360);
        for(; angle < -180; angle += 360);
        if(angle > 135) {
            return -cosDegrees(180 - angle);
        }
        if(angle > 45) {
            return sinDegrees(90 - angle);
        }
        if(angle < -135) {
            return -cosDegrees(angle + 180);
        }
        if(angle < -45) {
            return sinDegrees(90 + angle);
        }
        // Same fold and conversion, then 1 − x²/2 + x⁴/24 − x⁶/720 with 1024 as one; cos 60 folds
        // to sinDegrees(30) = 512.
        angle = (angle * 143) >> 3;
        int i = 1024;
        i -= (angle * angle) >> 11;
        i += (((angle * angle >> 11) * angle / 3 >> 10) * angle) >> 12;
        i -= (((((angle * angle >> 11) * angle / 3 >> 10) * angle >> 12) * angle / 5 >> 10) * angle / 6) >> 10;
        return i;

    }

    public final int randomInt(int i) {
        // Masking to 24 bits keeps the value non-negative, so the result is 0..i − 1 for positive
        // i.
        return (random.nextInt() & 0xffffff) % i;
    }

    public final void paint(Graphics g) {
        midlet.paintScreen(g);
    }

    /**
     * Each call turns the key flags into midlet.keys, picks the soft-key labels (text indices) for
     * the current state, and requests a repaint.
     */
    public final void tick() {
        for(int i = 0; i < 12; i++) {
            if(keyUpFlags[i]) {
                keyUpFlags[i] = false;
                midlet.keys[i] = true;
            } else if(keyDownFlags[i]) {
                midlet.keys[i] = false;
            }
        }

        switch(midlet.state) {
        case 0:
        case 9:
        case 12:
        case 20:
        case 25:
            setSoftKeys(-1, -1);
            break;

        case 1:
        case 2:
        case 15:
        case 24:
        case 26:
        case 27:
        case 36:
        case 38:
            setSoftKeys(-1, 95);
            break;

        case 3:
        case 10:
            setSoftKeys(96, 95);
            break;

        case 4:
            setSoftKeys(8, 155);
            break;

        case 14:
        case 21:
        case 28:
        case 34:
            setSoftKeys(8, -1);
            break;

        case 16:
            setSoftKeys(88, 89);
            break;

        case 17:
        case 18:
        case 23:
        case 29:
            setSoftKeys(64, 63);
            break;

        case 19:
            setSoftKeys(-1, midlet.stateTicks <= 7 ? -1 : 95);
            break;

        case 31:
        case 32:
        {
            // In states 31 and 32, with no submenu open and the cursor item (menuData[0][22] >> 8)
            // not equipped, the right key shows text 119 if the item is not owned, or 120 if it
            // is.
            if(midlet.menuData[1] == null && midlet.menuData[0][21] == 0) {
                int k = midlet.menuData[0][22] >> 8;
                int k1 = -1;
                switch(midlet.state) {
                case 31:
                    if(midlet.equippedClub != k) {
                        k1 = ((midlet.ownedClubs & 1 << k) == 0) ? 119 : 120;
                    }
                    break;

                case 32:
                    if(midlet.equippedBall != k) {
                        k1 = ((midlet.ownedBalls & 1 << k) == 0) ? 119 : 120;
                    }
                    break;
                }
                setSoftKeys(8, k1);
            } else {
                setSoftKeys(8, -1);
            }
            break;
        }

        case 33:
            if(midlet.menuData[1] == null && midlet.menuData[0][41] == 0 && (midlet.purchasedItems & 1 << (midlet.menuData[0][42] >> 8)) == 0) {
                setSoftKeys(8, 119);
            } else {
                setSoftKeys(8, -1);
            }
            break;

        case 39:
        {
            if(midlet.menuData[1] == null && midlet.menuData[0][21] == 0) {
                int l = -1;
                int l1 = -1;
                int j2 = midlet.menuData[0][22] >> 8;
                // State 39: the left key shows 134 when the selected stat differs from its saved
                // value. The right key shows 95 when no points are left, otherwise 133 unless the
                // stat is at 9.
                if(midlet.stats[j2] != midlet.savedStats[j2]) {
                    l = 134;
                }
                if(midlet.statPoints == 0) {
                    l1 = 95;
                } else if(midlet.stats[j2] != 9) {
                    l1 = 133;
                }
                setSoftKeys(l, l1);
            } else {
                setSoftKeys(-1, -1);
            }
            break;
        }

        default:
            if(midlet.state < 43) {
                setSoftKeys(8, 95);
            } else {
                setSoftKeys(8, 92);
            }
            break;
        }
        repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == leftCommand) {
            leftPressed = true;
        } else if(command == rightCommand) {
            rightPressed = true;
        }
    }

    /**
     * Labels are text indices. -1 keeps a blank Command that is never added. Unchanged ids return
     * early, so tick can call this every frame.
     */
    public final void setSoftKeys(int leftLabel, int rightLabel) {
        if(leftLabel == leftCommandId && rightLabel == rightCommandId) {
            return;
        }
        // Both old commands are removed before the new ones are added, even when only one label
        // changed.
        if(leftCommand != null) {
            removeCommand(leftCommand);
            leftCommand = null;
            leftCommandId = -1;
        }
        if(rightCommand != null) {
            removeCommand(rightCommand);
            rightCommand = null;
            rightCommandId = -1;
        }
        if(leftLabel != -1) {
            leftCommand = new Command(midlet.text(leftLabel), Command.EXIT, 1);
            addCommand(leftCommand);
        } else {
            leftCommand = new Command(" ", Command.EXIT, 1);
        }
        leftCommandId = leftLabel;
        if(rightLabel != -1) {
            rightCommand = new Command(midlet.text(rightLabel), Command.OK, 1);
            addCommand(rightCommand);
        } else {
            rightCommand = new Command(" ", Command.OK, 1);
        }
        rightCommandId = rightLabel;
    }

    /**
     * Maps digits to slots 0..9, '#' to 10 and '*' to 11, and other keys by game action onto
     * keypad positions 2, 4, 6, 8 and 5; unmapped keys are ignored.
     */
    public final void handleKey(int keyCode, boolean pressed) {
        int j = -1;
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            j = keyCode - KEY_NUM0;
        } else if(keyCode == KEY_STAR) {
            j = 11;
        } else if(keyCode == KEY_POUND) {
            j = 10;
        } else {
            int action = getGameAction(keyCode);
            if(action == UP) {
                j = 2;
            } else if(action == LEFT) {
                j = 4;
            } else if(action == RIGHT) {
                j = 6;
            } else if(action == DOWN) {
                j = 8;
            } else if(action == FIRE) {
                j = 5;
            }
        }
        if(j != -1) {
            // Release sets keyDownFlags, while a press clears it and latches keyUpFlags. tick
            // turns a latched press into one tick of midlet.keys even if the key is already up,
            // and clears the key once it is released with no press latched.
            keyDownFlags[j] = !pressed;
            if(pressed) {
                keyUpFlags[j] = true;
            }
        }
    }

    public final void keyPressed(int i) {
        handleKey(i, true);
    }

    public final void keyReleased(int i) {
        handleKey(i, false);
    }

    /**
     * Pauses the game whenever the canvas leaves the screen.
     */
    public final void hideNotify() {
        midlet.pause();
    }
}
