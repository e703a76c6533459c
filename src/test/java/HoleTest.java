/*
 * Loads holes into GolfCanvas and checks the decoded data. loadHole starts a one-player round,
 * overwrites the first course index and calls startHole, which fills in the markers, shapes,
 * height map and waypoints. The tests read these fields, probe detectSurface and terrainHeightAt
 * at chosen points, and press aiming keys through Emulator to see aim, club, spin and the rendered
 * view change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Starting a round, hole decoding, surfaces, heights and the aiming keys (jobs 2 and 3). */
public class HoleTest {

    /**
     * courseIndices[0] is set between startRound and startHole, so startHole loads the requested
     * hole. ShotTest builds on this too.
     */
    public static GolfCanvas loadHole(int hole) throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        midlet.startRound(0);
        midlet.canvas.courseIndices[0] = (byte)hole;
        midlet.startHole();
        return midlet.canvas;
    }

    @Test
    public void onePlayerItemPutsTheBallOnHoleOnesTee() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        // A leftover score is planted first, so the zero checked at the end shows that starting
        // the round clears it.
        midlet.scores[0] = 9;
        midlet.openMainMenu();
        Emulator.menuItem(0);
        Emulator.tap('5');
        GolfCanvas canvas = midlet.canvas;
        assertEquals(10, midlet.state);
        assertEquals(0, canvas.playerIndex);
        assertEquals(0, canvas.courseIndices[0]);
        // Positions are 8.8 fixed point, so the tee at (20, 40) is stored as 5120 and 10240.
        assertEquals(20 << 8, canvas.ballXs[0]);
        assertEquals(40 << 8, canvas.ballYs[0]);
        assertEquals(canvas.teeX, canvas.ballXs[0]);
        assertEquals(3, midlet.pars[0]);
        assertEquals(0, midlet.scores[0]);
        // The view has been rendered for the aim.
        assertEquals(canvas.aimAngles[0], canvas.referenceAngle);
    }

    @Test
    public void decodesMarkersZoomShapesAndWaypoints() throws Exception {
        GolfCanvas canvas = loadHole(0);
        assertEquals(6, canvas.courseShapes.length);
        assertEquals(107 << 8, canvas.cupX);
        assertEquals(41 << 8, canvas.cupY);
        assertEquals(130, canvas.courseMaxX);
        // Both values must differ from -1000 and 256, showing that the zoom data was applied.
        assertTrue(canvas.zoomX != -1000 && canvas.zoomScale != 256);
        // The green's second point was stored as a packed delta (-1, +3) and the trees' second
        // point as an absolute one; both survive the smoothing at slots 13 and 14.
        assertEquals(8, canvas.courseShapes[3][0]);
        // Shape points carry 4 fraction bits, not 8, so 117 becomes 1872.
        assertEquals(117 << 4, canvas.courseShapes[3][13]);
        assertEquals(43 << 4, canvas.courseShapes[3][14]);
        assertEquals(120 << 4, canvas.courseShapes[2][13]);
        assertEquals(64 << 4, canvas.courseShapes[2][14]);
        assertEquals(0, canvas.pointCount);
        canvas = loadHole(7);
        // Index 0 has no waypoints and index 7 has two.
        assertEquals(2, canvas.pointCount);
        assertEquals(150, canvas.points[0]);
        assertEquals(70, canvas.points[3]);
    }

    @Test
    public void detectSurfaceFindsTopShapeRoughAndOutOfBounds() throws Exception {
        GolfCanvas canvas = loadHole(0);
        // Each row is x and y in whole units followed by the expected surfaceType. The cup gives
        // 8, the type shoot treats as the green. Points past the course's edges give -2.
        int[][] placesAndTypes = {
            {107, 41, 8}, {103, 24, 2}, {66, 40, 1}, {10, 10, 0}, {-2, 40, -2}, {130, 40, -2}, {60, 80, -2}
        };
        for(int i = 0; i < placesAndTypes.length; i++) {
            canvas.ballXs[0] = placesAndTypes[i][0] << 8;
            canvas.ballYs[0] = placesAndTypes[i][1] << 8;
            // detectSurface reads the position of the current slot, which is 0 here.
            canvas.detectSurface();
            assertEquals("place " + i, placesAndTypes[i][2], canvas.surfaceType);
        }
    }

    @Test
    public void terrainHeightInterpolatesCellsAndClampsAtTheEdges() throws Exception {
        GolfCanvas canvas = loadHole(1);
        int cell = 0;
        // Finds the first cell whose right neighbour has a different height and lies on the same
        // row, so the midpoint check sees a real blend.
        while(canvas.heightMap[cell] == canvas.heightMap[cell + 1] || (cell + 1) % canvas.mapWidth == 0) {
            cell++;
        }
        int x = cell % canvas.mapWidth;
        int y = cell / canvas.mapWidth;
        // A cell spans 2048 units (1 << 11), and at a cell's corner the height is that cell's own.
        assertEquals(canvas.heightMap[cell], canvas.terrainHeightAt(x << 11, y << 11));
        // Half a cell (1024) to the right the expected height is the average of the two cells. The
        // + is done before >> halves the sum.
        assertEquals(canvas.heightMap[cell] + canvas.heightMap[cell + 1] >> 1, canvas.terrainHeightAt((x << 11) + 1024, y << 11));
        // Coordinates below zero clamp to cell 0.
        assertEquals(canvas.heightMap[0], canvas.terrainHeightAt(-5000, -5000));
    }

    @Test
    public void keysTurnTheAimStepClubsAndSpinAndRebuildTheView() throws Exception {
        GolfCanvas canvas = loadHole(0);
        int aim = canvas.aimAngles[0];
        Emulator.tap('4');
        assertEquals(aim - 1, canvas.aimAngles[0]);
        canvas.clubIndices[0] = 0;
        // Starting from club 0, each '8' steps to the next club offered, so some indices are
        // skipped.
        int[] clubs = {2, 4, 6, 7};
        for(int i = 0; i < clubs.length; i++) {
            Emulator.tap('8');
            assertEquals(clubs[i], canvas.clubIndices[0]);
        }
        Emulator.tap('2');
        assertEquals(6, canvas.clubIndices[0]);
        Emulator.tap('0');
        assertEquals(1, canvas.spinModes[0]);
        // The view is rebuilt once the aim is more than 23 degrees from the rendered one.
        for(int i = 0; i < 25; i++) {
            Emulator.tap('6');
        }
        // The last tap lifts the gap to 24 within its own frame, but referenceAngle keeps the old
        // aim until the frame after.
        assertEquals(aim + 24, canvas.aimAngles[0]);
        assertEquals(aim, canvas.referenceAngle);
        Emulator.frames(1);
        assertEquals(aim + 24, canvas.referenceAngle);
    }
}
