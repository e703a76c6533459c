/*
 * Builds the game's binary data file in memory and writes it out. main first fills fixed offsets
 * below FREE_START with PNGs, palettes and tables. It then appends everything of variable size
 * past that offset through reserve, which moves the shared end cursor and grows the shared data
 * buffer. The first three reservations land exactly on the offsets the MIDlet reads. Each appended
 * PNG or hole block reports its (offset, length), so the pointer tables are written after it. png
 * and chunk build minimal indexed PNGs, Hole collects one layout, and appendHole encodes its
 * shapes and a height grid.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes src/main/resources/golf.dat, the game's one binary data file, at the byte offsets that
 * GolfCanvas and JavaGolfMIDlet read. Run from the project root with
 * `java src/data/GolfDataGenerator.java`. Numbers are little-endian; images are blank indexed
 * PNGs, fully transparent but for the opaque one-colour horizon strip. Lengths are in file units
 * (one is 2.5 shown yards); each hole runs along x.
 */
public class GolfDataGenerator {

    /** First byte after the fixed ranges; holeOffsets start here. */
    public static final int FREE_START = 46430;

    /**
     * The whole file image. Bytes below FREE_START are written in place by the put methods;
     * reserve may swap in a larger array, so code must read this field again after any reserve
     * rather than keep an older reference.
     */
    public static byte[] data = new byte[FREE_START];
    /** Next free byte; the file ends here. */
    public static int end = FREE_START;

    public static void main(String[] args) throws Exception {
        // The canvas's fixed ranges: images (maximum lengths), palettes and tables.
        putPng(1118, 747, png(80, 32, 1, true));
        // The fixed ranges abut: 4065 + 195 is 4260, where the next image starts, so putPng's
        // length check is what keeps one image from spilling into the next.
        putPng(4065, 195, png(26, 22, 1, true));
        putPng(4260, 696, png(34, 46, 1, true));
        putPng(9654, 3700, png(176, 16, 31, false));
        // Thirty-one colours from 0x7890a0 up by 0x020202 each, ending at 0x7890a0 + 30 * 0x020202
        // = 0xb4ccdc; the count matches the 31-colour palette of the 176x16 image above.
        putInts(20962, ramp(31, 0x7890a0, 0x020202));
        // Club sets: power, accuracy, unused. Balls: power, control (at most 7: the wind effect
        // is 256 - control * 32), unused.
        short[] clubs = new short[33];
        short[] balls = new short[33];
        // Entry i (0..10) gets club power 2i and accuracy i, and ball power i and control i * 7 /
        // 10, so i = 10 gives control 7, the stated maximum, and i = 5 gives 3.
        for(int i = 0; i < 11; i++) {
            clubs[i * 3] = (short)(i * 2);
            clubs[i * 3 + 1] = (short)i;
            balls[i * 3] = (short)i;
            balls[i * 3 + 1] = (short)(i * 7 / 10);
        }
        // 33 shorts take 66 bytes: 21392 + 66 is 21458, where the balls start, and 21458 + 66 is
        // 21524, where the surface table starts.
        putShorts(21392, clubs);
        putShorts(21458, balls);
        // Surface types 0..9: roll friction /256, accuracy range at rest, bounce divisor, unused.
        putBytes(21524, new byte[] {
            (byte)200, 60, 80, 4, 0,     // 0 rough
            (byte)230, 90, 100, 3, 0,    // 1 fairway
            100, 30, 50, 8, 0,           // 2 bunker
            0, 0, 0, 1, 0,               // 3 water: the ball is dropped out
            (byte)245, 70, 90, 2, 0,     // 4 path
            (byte)160, 20, 40, 4, 0,     // 5 trees
            0, 100, 100, 1, 0,           // 6 cup (one point)
            0, 100, 100, 1, 0,           // 7 tee (one point)
            (byte)245, 100, 100, 3, 0,   // 8 green
            120, 30, 50, 6, 0            // 9 bushes
        });
        // Seventeen colours, the same count as the palettes of the three 232x64 images below.
        putInts(25014, ramp(17, 0x2040c0, 0x080808));
        // Three images of one size with different limits: 26023 + 1447 is 27470 and 27470 + 1597
        // is 29067, so each range ends where the next begins.
        putPng(26023, 1447, png(232, 64, 17, true));
        putPng(27470, 1597, png(232, 64, 17, true));
        putPng(29067, 1535, png(232, 64, 17, true));
        // Tree and bush primitives: kind (colour; below 3 a rectangle, else an ellipse), x (128 is
        // the centre), y (256 is the ground), width, height. Unused slots stay zero-sized.
        putBytes(45939, new byte[] {
            0, 120, (byte)150, 16, 106,
            3, 76, 20, 104, 110,
            4, 86, 36, 84, 84,
            5, 100, 50, 50, 44
        });
        // Five bytes a primitive; the (byte) casts let values 128..255 such as 196 fit, stored
        // with the same bit pattern.
        putBytes(46134, new byte[] {
            0, 122, (byte)196, 12, 60,
            3, 92, 120, 72, 90,
            4, 100, 70, 56, 80,
            5, 108, 30, 40, 60,
            6, 116, 10, 24, 36
        });
        putBytes(46309, new byte[] {
            3, 80, (byte)180, 96, 76,
            4, 96, (byte)170, 64, 60,
            5, 110, (byte)190, 40, 40
        });
        // Eighteen shorts, i * 47 mod 360 each; for example, i = 8 gives 376 mod 360 = 16. They
        // end at 46394 + 36 = 46430, exactly FREE_START.
        short[] horizons = new short[18];
        for(int i = 0; i < 18; i++) {
            horizons[i] = (short)(i * 47 % 360);
        }
        putShorts(46394, horizons);

        // After 46430: holeOffsets (72 ints), pars (18 bytes), the swing sprite's (offset,
        // length), then the PNGs and hole blocks they point at.
        int holeOffsetsAt = reserve(288);
        int parsAt = reserve(18);
        int spriteAt = reserve(8);
        // Lie icons: [0] the ball, [1]..[4] the lie frames, [5] the tee.
        int[] buttons = new int[12];
        // Width and height pairs for six PNGs: one 7x7, four 22x22 and one 6x8. Reading end before
        // appendPng gives each PNG's offset, since appendPng reserves from end.
        int[] sizes = {7, 7, 22, 22, 22, 22, 22, 22, 22, 22, 6, 8};
        for(int i = 0; i < 6; i++) {
            buttons[i * 2] = end;
            buttons[i * 2 + 1] = appendPng(sizes[i * 2], sizes[i * 2 + 1]);
        }
        // The pointer tables live below FREE_START but can only be filled once the PNGs are
        // appended and their offsets known.
        putInts(22009, buttons);
        int[] shots = new int[6];
        for(int i = 0; i < 3; i++) {
            shots[i * 2] = end;
            shots[i * 2 + 1] = appendPng(22, 22);
        }
        putInts(22057, shots);
        // Array elements are evaluated left to right, so end is taken before appendPng moves it.
        putInts(spriteAt, new int[] {end, appendPng(88, 12)});

        // Seven layouts over 18 holes; pars sum to 72.
        int[][] layoutBlocks = new int[7][];
        layoutBlocks[0] = appendHole(parThree());
        layoutBlocks[1] = appendHole(straightFour());
        layoutBlocks[2] = appendHole(doglegFour());
        layoutBlocks[3] = appendHole(longFive());
        layoutBlocks[4] = appendHole(waterThree());
        layoutBlocks[5] = appendHole(bunkerFour());
        layoutBlocks[6] = appendHole(lakeFive());
        // holeLayouts picks a layout for each of the 18 holes; holeLayouts[4] is 5, so the fifth
        // hole uses bunkerFour with par 4. Each nine sums to 36.
        int[] layoutPars = {3, 4, 4, 5, 3, 4, 5};
        int[] holeLayouts = {0, 1, 2, 3, 5, 4, 1, 6, 2, 5, 1, 4, 3, 2, 0, 5, 1, 6};
        int[] offsets = new int[72];
        byte[] pars = new byte[18];
        for(int i = 0; i < 18; i++) {
            // Holes sharing a layout share its four (offset, length) ints, so each block is stored
            // once however many holes use it.
            System.arraycopy(layoutBlocks[holeLayouts[i]], 0, offsets, i * 4, 4);
            pars[i] = (byte)layoutPars[holeLayouts[i]];
        }
        putInts(holeOffsetsAt, offsets);
        putBytes(parsAt, pars);

        FileOutputStream out = new FileOutputStream("src/main/resources/golf.dat");
        // Only the first end bytes are written; reserve may have doubled the buffer beyond that.
        out.write(data, 0, end);
        out.close();
    }

    /** n colours stepping from first by step on each channel. */
    public static int[] ramp(int n, int first, int step) {
        // step * i is added to the whole int, so the channels stay separate only while none passes
        // 0xff; a larger sum carries into the channel above.
        int[] colours = new int[n];
        for(int i = 0; i < n; i++) {
            colours[i] = first + step * i;
        }
        return colours;
    }

    /** Takes length bytes at the end of the file, growing the buffer when needed. */
    public static int reserve(int length) {
        int at = end;
        end += length;
        // The first reserve(288) moves end from 46430 to 46718, past the 46430-byte buffer, which
        // then becomes 93436 bytes. The returned offset is an absolute file offset.
        if(end > data.length) {
            byte[] bigger = new byte[end * 2];
            System.arraycopy(data, 0, bigger, 0, data.length);
            data = bigger;
        }
        return at;
    }

    public static void putBytes(int offset, byte[] bytes) {
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    public static void putShorts(int offset, short[] values) {
        for(int i = 0; i < values.length; i++) {
            // Low byte first, then the high byte, so -8 is written as f8 ff.
            data[offset + i * 2] = (byte)values[i];
            data[offset + i * 2 + 1] = (byte)(values[i] >> 8);
        }
    }

    public static void putInts(int offset, int[] values) {
        for(int i = 0; i < values.length; i++) {
            for(int b = 0; b < 4; b++) {
                // Byte b takes bits 8b..8b+7, so 0x12345678 is written 78 56 34 12.
                data[offset + i * 4 + b] = (byte)(values[i] >> (b * 8));
            }
        }
    }

    /** Writes a PNG into a fixed range of maxLength bytes; the rest stays zero. */
    public static void putPng(int offset, int maxLength, byte[] png) {
        if(png.length > maxLength) {
            throw new IllegalStateException("PNG too long for " + offset);
        }
        putBytes(offset, png);
    }

    /** Appends a blank one-colour PNG and returns its length. */
    public static int appendPng(int width, int height) {
        // Appended PNGs are packed back to back, each taking exactly its own length.
        byte[] png = png(width, height, 1, true);
        putBytes(reserve(png.length), png);
        return png.length;
    }

    /**
     * A blank indexed PNG: every pixel is index 0, with a palette of the given number of colours
     * (which loadRecoloredImage replaces) and, if transparent, a tRNS chunk that makes index 0
     * clear.
     */
    public static byte[] png(int width, int height, int colours, boolean transparent) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte)137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        byte[] header = new byte[13];
        // IHDR bytes 10..12 (compression, filter method, interlace) stay 0, which the PNG standard
        // requires for the first two and which means no interlacing.
        bigEndian(header, 0, width);
        bigEndian(header, 4, height);
        header[8] = 8; // bits per index
        header[9] = 3; // indexed colour
        chunk(out, "IHDR", header);
        // Grey-green shades from 0x506850, so index 0 of the opaque strip reads as distant hills.
        byte[] palette = new byte[colours * 3];
        for(int i = 0; i < palette.length; i++) {
            // Byte i is channel i % 3 of colour i / 3: green starts at 0x68 and red and blue at
            // 0x50, each rising by 2 per colour, so colour 1 is 0x526a52.
            palette[i] = (byte)((i % 3 == 1 ? 0x68 : 0x50) + (i / 3) * 2);
        }
        chunk(out, "PLTE", palette);
        if(transparent) {
            // A one-byte tRNS body of 0 gives index 0 alpha 0; indices beyond it stay opaque.
            chunk(out, "tRNS", new byte[1]);
        }
        // Each row is a filter byte (0) and width zero indices.
        Deflater deflater = new Deflater(9);
        // The all-zero input serves as both the filter bytes and the pixel indices. Deflater wraps
        // it in the zlib format that IDAT needs, and a buffer 64 bytes over the input size holds
        // the whole stream from one deflate call.
        deflater.setInput(new byte[(width + 1) * height]);
        deflater.finish();
        byte[] packed = new byte[(width + 1) * height + 64];
        int packedLength = deflater.deflate(packed);
        byte[] pixels = new byte[packedLength];
        System.arraycopy(packed, 0, pixels, 0, packedLength);
        chunk(out, "IDAT", pixels);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    public static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        // Twelve bytes of framing around the body: a 4-byte big-endian length, the 4-character
        // type, then a 4-byte CRC.
        byte[] bytes = new byte[12 + body.length];
        bigEndian(bytes, 0, body.length);
        for(int i = 0; i < 4; i++) {
            bytes[4 + i] = (byte)type.charAt(i);
        }
        System.arraycopy(body, 0, bytes, 8, body.length);
        CRC32 crc = new CRC32();
        // CRC32.update(bytes, off, len) covers the type and the body, as PNG requires, but not the
        // length.
        crc.update(bytes, 4, 4 + body.length);
        bigEndian(bytes, 8 + body.length, (int)crc.getValue());
        out.write(bytes, 0, bytes.length);
    }

    public static void bigEndian(byte[] bytes, int offset, int value) {
        for(int i = 0; i < 4; i++) {
            // Most significant byte first, so a width of 232 gives 00 00 00 e8.
            bytes[offset + i] = (byte)(value >> (24 - i * 8));
        }
    }

    /**
     * One hole layout: the bounds, shapes in drawing order (later shapes lie on top), up to two
     * waypoints and the hills of its height map, all in file units.
     */
    public static class Hole {
        /**
         * Bounds in file units; appendHole stores them and sizes the height grid from them.
         */
        public int maxX, maxY;
        /**
         * Each element is an int[] holding a surface type followed by x, y pairs.
         */
        public Vector shapes = new Vector();
        /**
         * Each element is an int[] {x, y}, written after the shapes in insertion order.
         */
        public Vector waypoints = new Vector();
        /** Hills: centre x, centre y, radius and height in height units. */
        public Vector hills = new Vector();
        /** The green's centre and radius; its height cells are flattened. */
        public int greenX, greenY, greenRadius;

        public Hole(int maxX, int maxY) {
            this.maxX = maxX;
            this.maxY = maxY;
        }

        /** A shape of one type through the given (x, y) points. */
        public final void shape(int type, int[] points) {
            // The type goes first, so appendHole reads the point count as (length - 1) / 2.
            int[] shape = new int[points.length + 1];
            shape[0] = type;
            System.arraycopy(points, 0, shape, 1, points.length);
            shapes.addElement(shape);
        }

        /** An outline of n points round an ellipse; small steps store as packed deltas. */
        public final void ellipse(int type, int x, int y, int radiusX, int radiusY, int n) {
            int[] points = new int[n * 2];
            for(int i = 0; i < n; i++) {
                // Point i is at angle 2πi/n from the +x axis; ellipse(1, 66, 40, 34, 10, 12)
                // starts at (100, 40), and its fourth point is (66, 50).
                points[i * 2] = x + (int)Math.round(radiusX * Math.cos(2 * Math.PI * i / n));
                points[i * 2 + 1] = y + (int)Math.round(radiusY * Math.sin(2 * Math.PI * i / n));
            }
            shape(type, points);
        }

        public final void rectangle(int type, int x0, int y0, int x1, int y1) {
            // Corners in order round the outline, starting at (x0, y0).
            shape(type, new int[] {x0, y0, x1, y0, x1, y1, x0, y1});
        }

        /** The green with its cup and the tee, which every hole has. */
        public final void green(int x, int y, int radius, int cupX, int cupY) {
            // The drawn ellipse is 4 units wider than tall, and greenRadius adds 8 more, so
            // green(105, 40, 9, ...) draws a 13 by 9 ellipse and flattens heights within 17 + 8 =
            // 25 units.
            ellipse(8, x, y, radius + 4, radius, 16);
            // The cup is a one-point shape of surface type 6, added after the green so it lies on
            // top.
            shape(6, new int[] {cupX, cupY});
            greenX = x;
            greenY = y;
            greenRadius = radius + 8;
        }

        public final void hill(int x, int y, int radius, int height) {
            hills.addElement(new int[] {x, y, radius, height});
        }

        /** Height at a corner of the 8-file-unit cells: the hills' bumps, flat round the green. */
        public final int height(int x, int y) {
            double h = 0;
            for(int i = 0; i < hills.size(); i++) {
                int[] hill = (int[])hills.elementAt(i);
                // d is the distance as a fraction of the radius. Inside the radius the bump is a
                // raised cosine, full at the centre and zero at the rim, so hill(60, 10, 30, 10)
                // adds 5 at (60, 25), where d = 0.5. Overlapping hills add up.
                double d = Math.hypot(x - hill[0], y - hill[1]) / hill[2];
                if(d < 1) {
                    h += hill[3] * (1 + Math.cos(Math.PI * d)) / 2;
                }
            }
            // Points near the green all take the height sampled greenRadius + 16 to its right,
            // outside the flattened circle, so the recursion stops after one call; in parThree
            // that point is (138, 40).
            if(Math.hypot(x - greenX, y - greenY) < greenRadius + 8) {
                return height(greenX + greenRadius + 16, greenY);
            }
            // Negative heights from hills such as hill(60, 88, 30, -8) are kept, and appendHole
            // casts them to a byte.
            return (int)Math.round(h);
        }
    }

    /** Appends a hole's shape block and height block; returns their (offset, length) pairs. */
    public static int[] appendHole(Hole hole) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: two zero shorts, then maxX and maxY as little-endian shorts.
        littleEndian(out, 0);
        littleEndian(out, 0);
        littleEndian(out, hole.maxX);
        littleEndian(out, hole.maxY);
        for(int s = 0; s < hole.shapes.size(); s++) {
            int[] shape = (int[])hole.shapes.elementAt(s);
            // n is written as one byte, so a shape holds at most 255 points; its first point is
            // always written as two absolute shorts.
            int n = (shape.length - 1) / 2;
            out.write(n);
            out.write(shape[0]);
            littleEndian(out, shape[1]);
            littleEndian(out, shape[2]);
            for(int p = 1; p < n; p++) {
                // Point p's x is at 1 + 2p and the previous point's x at 2p - 1.
                int dx = shape[1 + p * 2] - shape[p * 2 - 1];
                int dy = shape[2 + p * 2] - shape[p * 2];
                // A packed delta holds -8..7 on each axis; 0x88 (no move) marks an absolute point.
                if(dx >= -8 && dx <= 7 && dy >= -8 && dy <= 7 && (dx != 0 || dy != 0)) {
                    // For example, ellipse(2, 103, 24, 7, 4, 10) steps from (110, 24) to (109,
                    // 26); dx -1 and dy 2 pack as (7 << 4) | 10 = 122.
                    out.write((dx + 8) << 4 | (dy + 8));
                } else {
                    // Long steps land here, such as a rectangle edge from (15, 4) to (200, 4) in
                    // straightFour, and so does a step of zero.
                    out.write(136);
                    littleEndian(out, shape[1 + p * 2]);
                    littleEndian(out, shape[2 + p * 2]);
                }
            }
        }
        // Waypoints follow the shapes with no count byte of their own, and the shape count comes
        // last, after them.
        for(int w = 0; w < hole.waypoints.size(); w++) {
            int[] point = (int[])hole.waypoints.elementAt(w);
            littleEndian(out, point[0]);
            littleEndian(out, point[1]);
        }
        out.write(hole.shapes.size());
        byte[] shapes = out.toByteArray();
        int shapesAt = reserve(shapes.length);
        putBytes(shapesAt, shapes);

        // One height per corner 8 units apart, with 2 extra columns and rows: parThree (130 by 80)
        // gets 18 by 12 corners, 2 + 216 = 218 bytes.
        int width = hole.maxX / 8 + 2;
        int height = hole.maxY / 8 + 2;
        byte[] heights = new byte[2 + width * height];
        // Each dimension goes in one byte, so maxX and maxY must stay at most 2031.
        heights[0] = (byte)width;
        heights[1] = (byte)height;
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                // The cast keeps the low 8 bits, so a height reads back unchanged only within
                // -128..127.
                heights[2 + y * width + x] = (byte)hole.height(x * 8, y * 8);
            }
        }
        int heightsAt = reserve(heights.length);
        putBytes(heightsAt, heights);
        // Same order as the MIDlet's holeOffsets: shape block offset and length, then height block
        // offset and length.
        return new int[] {shapesAt, shapes.length, heightsAt, heights.length};
    }

    public static void littleEndian(ByteArrayOutputStream out, int value) {
        // Only the low 16 bits are written; negative coordinates keep their two's-complement form.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    // The layouts. Tee on the left, green on the right, y across the hole. Lengths follow real
    // shots: a full drive from the fairway rests about 90 file units out.

    public static Hole parThree() {
        // Shapes go in drawing order (fairway, bunker, trees, then green, cup and tee), so each
        // later shape covers the earlier ones.
        Hole hole = new Hole(130, 80);
        hole.ellipse(1, 66, 40, 34, 10, 12);
        hole.ellipse(2, 103, 24, 7, 4, 10);
        hole.rectangle(5, 30, 64, 120, 76);
        hole.green(105, 40, 9, 107, 41);
        // The tee is a one-point shape of type 7, and every layout adds it after its green.
        hole.shape(7, new int[] {20, 40});
        hole.hill(60, 10, 30, 10);
        hole.hill(80, 76, 30, 14);
        return hole;
    }

    public static Hole straightFour() {
        Hole hole = new Hole(210, 90);
        hole.shape(1, new int[] {30, 38, 100, 34, 170, 38, 182, 45, 170, 54, 100, 56, 30, 52});
        hole.ellipse(2, 120, 64, 8, 4, 10);
        hole.ellipse(2, 180, 30, 6, 4, 10);
        hole.rectangle(5, 15, 4, 200, 14);
        hole.ellipse(9, 80, 76, 18, 6, 12);
        hole.green(185, 45, 10, 187, 46);
        hole.shape(7, new int[] {20, 45});
        hole.hill(100, 8, 40, 18);
        hole.hill(130, 46, 40, 8);
        // A negative height makes a dip instead of a bump.
        hole.hill(60, 88, 30, -8);
        return hole;
    }

    public static Hole doglegFour() {
        Hole hole = new Hole(180, 160);
        hole.shape(1, new int[] {28, 122, 100, 116, 128, 100, 140, 60, 150, 40, 162, 46, 154, 80, 140, 120, 112, 138, 28, 138});
        hole.rectangle(5, 30, 12, 110, 96);
        hole.ellipse(2, 120, 146, 8, 4, 10);
        hole.shape(4, new int[] {6, 150, 140, 150, 172, 110, 176, 114, 144, 156, 6, 156});
        hole.green(150, 45, 10, 151, 43);
        hole.shape(7, new int[] {20, 130});
        // The only waypoint of this layout; lakeFive has two and the other layouts none.
        hole.waypoints.addElement(new int[] {110, 125});
        hole.hill(70, 50, 50, 22);
        hole.hill(165, 90, 30, 10);
        return hole;
    }

    public static Hole longFive() {
        Hole hole = new Hole(290, 100);
        hole.shape(1, new int[] {30, 44, 120, 38, 200, 44, 255, 44, 265, 56, 200, 62, 120, 64, 30, 58});
        // Water, type 3: endShot puts a ball that stops here back at its last safe spot.
        hole.ellipse(3, 150, 82, 30, 9, 14);
        hole.ellipse(2, 215, 32, 8, 4, 10);
        hole.ellipse(9, 100, 18, 20, 6, 12);
        hole.rectangle(5, 10, 2, 90, 10);
        hole.shape(4, new int[] {6, 92, 200, 92, 200, 96, 6, 96});
        hole.green(265, 50, 10, 267, 49);
        hole.shape(7, new int[] {20, 50});
        hole.hill(150, 20, 40, 14);
        hole.hill(225, 90, 30, 10);
        hole.hill(60, 95, 30, -8);
        return hole;
    }

    public static Hole waterThree() {
        Hole hole = new Hole(120, 80);
        // The water spans x 38..74 across y 24..56, right between the tee at (18, 40) and the
        // green at (95, 38).
        hole.ellipse(3, 56, 40, 18, 16, 16);
        hole.rectangle(0, 30, 64, 90, 74);
        hole.ellipse(2, 104, 56, 6, 4, 10);
        hole.ellipse(9, 32, 12, 12, 5, 10);
        hole.green(95, 38, 9, 97, 37);
        hole.shape(7, new int[] {18, 40});
        hole.hill(20, 76, 25, 8);
        hole.hill(100, 6, 25, 12);
        return hole;
    }

    public static Hole bunkerFour() {
        Hole hole = new Hole(200, 90);
        hole.shape(1, new int[] {30, 38, 165, 34, 178, 45, 165, 56, 30, 52});
        hole.ellipse(2, 115, 32, 8, 4, 10);
        hole.ellipse(2, 140, 60, 8, 4, 10);
        hole.ellipse(2, 176, 60, 6, 4, 10);
        hole.rectangle(5, 10, 74, 190, 86);
        hole.ellipse(9, 60, 18, 16, 6, 12);
        hole.green(180, 44, 10, 181, 45);
        hole.shape(7, new int[] {20, 45});
        hole.hill(80, 45, 35, 8);
        hole.hill(150, 8, 35, 16);
        return hole;
    }

    public static Hole lakeFive() {
        Hole hole = new Hole(280, 170);
        hole.shape(1, new int[] {30, 122, 150, 112, 200, 90, 232, 50, 246, 40, 256, 48, 240, 80, 206, 112, 150, 136, 30, 138});
        hole.ellipse(3, 150, 60, 36, 22, 16);
        hole.rectangle(5, 30, 15, 100, 70);
        hole.ellipse(9, 235, 110, 18, 7, 12);
        hole.ellipse(2, 215, 25, 6, 4, 10);
        hole.shape(4, new int[] {6, 156, 190, 156, 256, 96, 260, 100, 194, 162, 6, 162});
        hole.green(250, 35, 10, 251, 33);
        hole.shape(7, new int[] {20, 130});
        hole.waypoints.addElement(new int[] {150, 120});
        hole.waypoints.addElement(new int[] {220, 70});
        hole.hill(70, 40, 45, 18);
        hole.hill(200, 150, 40, 10);
        return hole;
    }
}
