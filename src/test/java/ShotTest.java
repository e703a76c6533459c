/*
 * Plays shots end to end on the shared midlet and checks where the ball ends and what gets scored.
 * calmHole loads a hole through HoleTest.loadHole, then fixes the Random seed and clears wind, so
 * every run flies the same way. Tests swing by keys through Emulator, then compare ball position,
 * surfaceType and scores once play reaches aiming (10) or the result states. Those are 19 after
 * holing out, 25 after a penalty drop, 26 for the scorecard and 5 for the main menu, with 11 the
 * swing and 12 the ball moving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The swing, the ball's outcomes, strokes and penalties, and the round (jobs 4, 5 and 6). */
public class ShotTest {

    /** Hole (0..17) for player slot 0 with a seeded random and no wind. */
    public static GolfCanvas calmHole(int hole) throws Exception {
        GolfCanvas canvas = HoleTest.loadHole(hole);
        canvas.random = new Random(7);
        canvas.windVectors[0] = 0;
        return canvas;
    }

    @Test
    public void playsHoleOneToTheCupByKeysAndMovesOnAfterTheResult() throws Exception {
        GolfCanvas canvas = calmHole(0);
        JavaGolfMIDlet midlet = Emulator.midlet;
        int shots = 0;
        // The cap of 25 shots bounds the loop. scores holds 18 entries per slot, so hole 1 for
        // slot 0 is entry 0, and it rises by one per shot.
        while(midlet.state == 10 && shots < 25) {
            Emulator.shoot();
            shots++;
            assertEquals(shots, midlet.scores[0]);
        }
        // Holing out leaves the ball exactly on the cup's coordinates.
        assertEquals(19, midlet.state);
        assertEquals(canvas.cupX, canvas.ballXs[0]);
        assertEquals(canvas.cupY, canvas.ballYs[0]);
        // OK counts only after 7 ticks.
        Emulator.tap('5');
        assertEquals(19, midlet.state);
        // Seven frames clear the wait, so the next OK moves to hole 2 and puts the ball on its
        // tee.
        Emulator.frames(7);
        Emulator.tap('5');
        assertEquals(10, midlet.state);
        assertEquals(1, canvas.courseIndices[0]);
        assertEquals(canvas.teeX, canvas.ballXs[0]);
        // The second hole's score stays 0 until a stroke is played there.
        assertEquals(0, midlet.scores[1]);
    }

    @Test
    public void aDriveRestsOnTheCourseAndTheNextShotIsSetUp() throws Exception {
        GolfCanvas canvas = calmHole(1);
        int start = canvas.ballXs[0];
        canvas.clubIndices[0] = 2;
        Emulator.tap('2');
        assertEquals(0, canvas.clubIndices[0]);
        Emulator.swing(256);
        assertEquals(12, Emulator.midlet.state);
        Emulator.waitForRest();
        assertEquals(10, Emulator.midlet.state);
        // The drive must carry more than 60 whole units along x.
        assertTrue(canvas.ballXs[0] - start > 60 << 8);
        assertEquals(1, Emulator.midlet.scores[1]);
        // The first frame of aiming renders the view from the new lie.
        Emulator.frames(1);
        assertEquals(canvas.aimAngles[0], canvas.referenceAngle);
        // cameraX matching the ball shows the view was rebuilt at the new lie.
        assertEquals(canvas.ballXs[0], canvas.cameraX);
    }

    @Test
    public void backLeavesTheSwingOnlyBeforeTheMeterStarts() throws Exception {
        GolfCanvas canvas = calmHole(0);
        JavaGolfMIDlet midlet = Emulator.midlet;
        Emulator.tap('5');
        assertEquals(11, midlet.state);
        // Back is applied on the next frame, returning from the swing to aiming.
        canvas.commandAction(canvas.leftCommand, canvas);
        Emulator.frames(1);
        assertEquals(10, midlet.state);
        Emulator.tap('5');
        Emulator.press('5');
        // Two frames lift powerFactor to 16, 8 a frame. From then on Back is ignored, no stroke is
        // counted and the game stays in state 11.
        Emulator.frames(2);
        canvas.commandAction(canvas.leftCommand, canvas);
        Emulator.frames(1);
        assertEquals(11, midlet.state);
        assertEquals(16, canvas.powerFactor);
        assertEquals(0, midlet.scores[0]);
    }

    @Test
    public void waterDropsTheBallAtTheLastSafePlaceWithAPenalty() throws Exception {
        // Hole 6 has a pond between tee and green; a pitching wedge lands in it.
        GolfCanvas canvas = calmHole(5);
        JavaGolfMIDlet midlet = Emulator.midlet;
        canvas.clubIndices[0] = 14;
        Emulator.swing(256);
        Emulator.waitForRest();
        assertEquals(25, midlet.state);
        assertEquals(3, canvas.surfaceType);
        // The ball is put at the position stored in lastSafeXs and lastSafeYs for slot 0, which
        // lies beyond the tee.
        assertEquals(canvas.lastSafeXs[0], canvas.ballXs[0]);
        assertEquals(canvas.lastSafeYs[0], canvas.ballYs[0]);
        assertTrue(canvas.ballXs[0] > canvas.teeX);
        // scores[5] is hole 6 for slot 0. The stroke plus one penalty stroke gives 2.
        assertEquals(2, midlet.scores[5]);
        // After 41 frames aiming resumes, and surfaceType is no longer 3, the water.
        Emulator.frames(41);
        assertEquals(10, midlet.state);
        assertTrue(canvas.surfaceType != 3);
    }

    @Test
    public void outOfBoundsReturnsTheBallToItsStartWithAPenalty() throws Exception {
        GolfCanvas canvas = calmHole(0);
        JavaGolfMIDlet midlet = Emulator.midlet;
        // A drive aimed across the hole leaves the course at y = 0.
        canvas.clubIndices[0] = 0;
        canvas.aimAngles[0] = 0;
        Emulator.swing(256);
        Emulator.waitForRest();
        assertEquals(25, midlet.state);
        assertEquals(-2, canvas.surfaceType);
        // Out of bounds puts the ball back where the shot began, the tee, not at the lastSafe
        // position.
        assertEquals(canvas.teeX, canvas.ballXs[0]);
        assertEquals(canvas.teeY, canvas.ballYs[0]);
        assertEquals(2, midlet.scores[0]);
    }

    @Test
    public void aLowBallJustBesideTheCupIsPulledInAndHoled() throws Exception {
        GolfCanvas canvas = calmHole(0);
        // 32 in 8.8 form is an eighth of a unit from the cup.
        canvas.ballXs[0] = canvas.cupX + 32;
        canvas.ballYs[0] = canvas.cupY;
        // All motion and spin are zeroed, so only the pull toward the cup can move the ball.
        canvas.ballVelX = canvas.ballVelY = canvas.ballVelZ = canvas.swingSpin = 0;
        // + is done before <<, so the elevation is (terrain height + 20) * 2.
        canvas.ballElevation = canvas.terrainHeightAt(canvas.cupX, canvas.cupY) + 20 << 1;
        // animateBall returns true while the ball still moves, and 100 frames bound the loop.
        for(int frame = 0; canvas.animateBall() && frame < 100; frame++) {
        }
        assertEquals(canvas.cupX, canvas.ballXs[0]);
        assertEquals(canvas.cupY, canvas.ballYs[0]);
    }

    @Test
    public void integerSqrtIsTheFloorRootJustBelowASquare() {
        // 8 lies just below 9 = 3 * 3, so its floor root is 2.
        assertEquals(2, GolfCanvas.integerSqrt(8));
        assertEquals(3, GolfCanvas.integerSqrt(9));
    }

    @Test
    public void afterHoleEighteenTheScorecardLeadsToTheMainMenu() throws Exception {
        GolfCanvas canvas = calmHole(17);
        JavaGolfMIDlet midlet = Emulator.midlet;
        canvas.ballXs[0] = canvas.cupX;
        canvas.ballYs[0] = canvas.cupY;
        // With the ball already in the cup, nextShot ends hole 18 straight away.
        midlet.nextShot();
        assertEquals(19, midlet.state);
        // Eight frames clear the seven-frame wait before OK counts.
        Emulator.frames(8);
        Emulator.tap('5');
        assertEquals(26, midlet.state);
        Emulator.tap('5');
        assertEquals(5, midlet.state);
        // Going back to the main menu clears courseShapes.
        assertNull(canvas.courseShapes);
    }
}
