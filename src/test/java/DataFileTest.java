/*
 * Checks JavaGolfMIDlet's data-file readers, and the helpers built on them, against the one
 * emulated instance shared with the other tests. Each test reads fixed offsets through readBytes,
 * readShorts and readInts, or calls loadRecoloredImage, distance, text and format, and compares
 * the results with values the data file must hold. No test here writes to the data file, and the
 * recolour test confirms the bytes it touched are unchanged afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The data file's reads, the palette recolour, distance and the texts. */
public class DataFileTest {

    @Test
    public void readsLittleEndianShortsAndIntsOfHalfAndQuarterTheLength() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        // readShorts takes a byte count, so 36 bytes give the 18 shorts checked next, one per
        // hole.
        short[] horizons = midlet.readShorts(46394, 36);
        assertEquals(18, horizons.length);
        // Hole 7's offset is 282 = 0x011A, stored 1A 01.
        assertEquals(282, horizons[6]);
        // 46406 is 46394 + 6 * 2, the first byte of the seventh short. Finding the low byte 0x1A
        // there shows the shorts are read little-endian.
        assertEquals(0x1A, midlet.readBytes(46406, 1)[0]);
        // 48 bytes give 12 ints, and the loop below treats the even entries as offsets of images.
        int[] icons = midlet.readInts(22009, 48);
        assertEquals(12, icons.length);
        for(int i = 0; i < 12; i += 2) {
            byte[] start = midlet.readBytes(icons[i], 4);
            // Byte 1 of a PNG signature is 'P', so each even int must point at the start of a PNG.
            assertEquals("PNG at icon " + i / 2, 'P', start[1]);
        }
    }

    @Test
    public void holeTablePointsAtWholeBlocksAndParsMakeSeventyTwo() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        assertEquals(72, midlet.holeOffsets.length);
        int par = 0;
        for(int hole = 0; hole < 18; hole++) {
            int[] block = new int[4];
            System.arraycopy(midlet.holeOffsets, hole * 4, block, 0, 4);
            // block[2] and block[3] are used as the offset and length of the hole's height bytes,
            // and that range must end inside data.
            assertTrue(block[0] > 46430 && block[2] + block[3] <= midlet.data.length);
            byte[] heights = midlet.readBytes(block[2], block[3]);
            // The first two height bytes act as the grid's dimensions, so the block is their
            // product plus 2. For example, a 10 by 8 grid needs 82 bytes.
            assertEquals(2 + heights[0] * heights[1], heights.length);
            par += midlet.pars[hole];
        }
        assertEquals(72, par);
        // A surface where a ball rests never has a bounce divisor of 0.
        byte[] surfaces = midlet.readBytes(21524, 50);
        for(int type = 0; type < 10; type++) {
            // The 50 bytes form ten 5-byte records, so byte 3 of record type sits at type * 5 + 3.
            assertTrue(surfaces[type * 5 + 3] != 0);
        }
    }

    @Test
    public void recolourReplacesThePaletteAndKeepsThePngValid() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        int[] palette = new int[31];
        for(int i = 0; i < 31; i++) {
            palette[i] = 0x123456 + i;
        }
        // Each of the 31 colours is 0x123456 plus its index, so a top-left pixel of exactly
        // 0x123456 means that pixel uses palette entry 0.
        Image recoloured = midlet.loadRecoloredImage(9654, 3700, palette);
        int[] pixel = new int[1];
        recoloured.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // The mask drops the alpha byte, so only RGB is compared.
        assertEquals(0x123456, pixel[0] & 0xffffff);
        // The same bytes loaded without recolouring must give another colour, so the change comes
        // from the palette passed in.
        midlet.loadImage(9654, 3700).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0x123456);
        // The data file is left as it was.
        assertEquals(0x50, midlet.readBytes(9654 + 41, 1)[0]);
    }

    @Test
    public void distanceIsFiveHalvesOfTheLengthWithoutOverflow() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        // One file unit is 2.5 shown yards: a (3, 4) vector of length 5 shows 12.5 yards.
        assertEquals(3200, midlet.distance(3 << 8, 4 << 8));
        // Negative components give the same result, since they are squared.
        assertEquals(3200, midlet.distance(-3 << 8, -4 << 8));
        // 2000 file units on both axes: the squares alone would overflow an int.
        assertEquals(1810193, midlet.distance(2000 << 8, -2000 << 8));
    }

    @Test
    public void textsAreLinesAndFormatFillsThePattern() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        // text returns an entry by index, and 8, 95 and 96 are the ids the soft keys use in the
        // other tests.
        assertEquals("Back", midlet.text(8));
        assertEquals("OK", midlet.text(95));
        assertEquals("Menu", midlet.text(96));
        // format fills the pattern stored at text 18 with its argument, giving a club label.
        assertEquals("3W", midlet.format(midlet.text(18), "3"));
        assertEquals("7I", midlet.format(midlet.text(19), "7"));
        assertEquals("Putter", midlet.text(22));
    }
}
