/*
 * Covers two players sharing one device, and pausing through hideNotify or the in-game menu.
 * twoPlayerRound picks the main menu's second item, which puts the players in slots 3 and 4 with
 * playerVariant tracking whose turn it is. It then seeds Random and clears windVectors[6] so shots
 * repeat. The tests check that turns alternate through a state 15 screen that OK dismisses, that
 * each slot keeps its own ball, start and scores entries, and that pausing can resume play or quit
 * to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Two players on one phone, and pause with the in-game menu (jobs 7 and 10). */
public class TwoPlayerTest {

    public static GolfCanvas twoPlayerRound() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        midlet.openMainMenu();
        Emulator.menuItem(1);
        Emulator.tap('5');
        midlet.canvas.random = new Random(3);
        midlet.canvas.windVectors[6] = 0;
        return midlet.canvas;
    }

    @Test
    public void turnsAlternateShotByShotWithEachPlayersBallAndScore() throws Exception {
        GolfCanvas canvas = twoPlayerRound();
        JavaGolfMIDlet midlet = Emulator.midlet;
        assertEquals(3, canvas.playerIndex);
        assertEquals(0, canvas.playerVariant);
        assertEquals(canvas.teeX, canvas.ballXs[4]);
        Emulator.shoot();
        assertEquals(15, midlet.state);
        assertEquals(1, canvas.playerVariant);
        int firstBall = canvas.ballXs[4];
        assertTrue(firstBall > canvas.teeX);
        assertEquals(canvas.teeX, canvas.ballXs[3]);
        assertEquals(canvas.teeX, canvas.startXs[4]);
        // scores keeps 18 entries per slot, so 54 = 3 * 18 and 72 = 4 * 18 are hole 1 for slots 3
        // and 4.
        assertEquals(1, midlet.scores[54]);
        assertEquals(0, midlet.scores[72]);
        Emulator.tap('5');
        assertEquals(10, midlet.state);
        Emulator.shoot();
        assertEquals(15, midlet.state);
        assertEquals(0, canvas.playerVariant);
        // After the second shot, the first ball's x is read at slot 3.
        assertEquals(firstBall, canvas.ballXs[3]);
        assertEquals(1, midlet.scores[72]);
    }

    @Test
    public void aHoledPlayerIsSkippedAndTheHoleEndsWhenBothAreIn() throws Exception {
        GolfCanvas canvas = twoPlayerRound();
        JavaGolfMIDlet midlet = Emulator.midlet;
        // Player 2 (slot 4) has holed out; player 1 putts from the green's edge.
        canvas.ballXs[4] = canvas.cupX;
        canvas.ballYs[4] = canvas.cupY;
        // The ball is six whole units short of the cup, and selectClub then picks the club for
        // that lie.
        canvas.ballXs[3] = canvas.cupX - (6 << 8);
        canvas.ballYs[3] = canvas.cupY;
        canvas.selectClub();
        int putts = 0;
        while(midlet.state == 10 && putts < 10) {
            Emulator.shoot();
            putts++;
            // playerVariant stays 0 throughout, because the holed player gets no turn.
            assertEquals(0, canvas.playerVariant);
        }
        assertEquals(19, midlet.state);
        // Every putt counts toward slot 3's hole 1.
        assertEquals(putts, midlet.scores[54]);
    }

    @Test
    public void hidingDuringFlightPausesAndContinueFinishesTheFlight() throws Exception {
        GolfCanvas canvas = ShotTest.calmHole(0);
        JavaGolfMIDlet midlet = Emulator.midlet;
        Emulator.swing(256);
        Emulator.frames(3);
        // Three frames into the flight, hideNotify pauses the game in state 6.
        canvas.hideNotify();
        assertEquals(6, midlet.state);
        int x = canvas.ballXs[0];
        Emulator.frames(10);
        // Frames run during the pause leave the ball where it was.
        assertEquals(x, canvas.ballXs[0]);
        Emulator.tap('5');
        // OK resumes the flight in state 12.
        assertEquals(12, midlet.state);
        Emulator.waitForRest();
        assertEquals(10, midlet.state);
        assertTrue(canvas.ballXs[0] > x);
    }

    @Test
    public void menuSoftKeyWhileAimingOpensTheMenuAndQuitEndsTheRound() throws Exception {
        GolfCanvas canvas = ShotTest.calmHole(0);
        JavaGolfMIDlet midlet = Emulator.midlet;
        Emulator.frames(1);
        // 96 is the Menu label, so while aiming the left soft key opens the in-game menu.
        assertEquals(96, canvas.leftCommandId);
        canvas.commandAction(canvas.leftCommand, canvas);
        Emulator.frames(1);
        assertEquals(6, midlet.state);
        // Item 1 of that menu quits to the main menu and frees the hole's shapes.
        Emulator.menuItem(1);
        Emulator.tap('5');
        assertEquals(5, midlet.state);
        assertNull(canvas.courseShapes);
    }
}
