/*
 * Drives one JavaGolfMIDlet in the headless emulator, shared by every test class. start boots it
 * on the first call and polls every 50 ms, up to 400 times (20 seconds), for state 5. It then
 * clears running and joins the loop thread, so frames advance only through runFrame calls made by
 * tests. press queues key events and frames and tap advance play. menuItem, swing, waitForRest and
 * shoot combine these into menu moves and whole shots, and all of them need start to have run
 * first.
 */
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts JavaGolfMIDlet once in the headless emulator, waits for the main menu and then stops its
 * frame loop, so that tests run the frames themselves and press keys between them.
 */
public class Emulator {

    /**
     * The field is static and shared, so whatever state one test leaves carries into the next
     * unless that test resets it.
     */
    public static JavaGolfMIDlet midlet;

    public static JavaGolfMIDlet start() throws InterruptedException {
        if(midlet == null) {
            // Runs the MIDlet with an in-memory record store and the system class loader, so the
            // instance fetched next can be cast to the test classpath's JavaGolfMIDlet.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "JavaGolfMIDlet"});
            midlet = (JavaGolfMIDlet)MIDletBridge.getCurrentMIDlet();
            for(int wait = 0; midlet.state != 5 && wait < 400; wait++) {
                Thread.sleep(50);
            }
            if(midlet.state != 5) {
                throw new IllegalStateException("no main menu after start: state " + midlet.state);
            }
            // Stopping the loop and waiting for its thread to end means later runFrame calls never
            // race the emulator's own loop.
            midlet.running = false;
            midlet.loop.join();
        }
        return midlet;
    }

    /** A key press and release, which the next frame sees. */
    public static void press(int keyCode) {
        midlet.canvas.keyPressed(keyCode);
        midlet.canvas.keyReleased(keyCode);
    }

    /** A key press and release, and one frame. */
    public static void tap(int keyCode) {
        press(keyCode);
        frames(1);
    }

    public static void frames(int count) {
        for(int i = 0; i < count; i++) {
            midlet.runFrame();
        }
    }

    /** Moves the main or in-game menu's cursor to an item, gliding four frames an item. */
    public static void menuItem(int item) {
        // menuData[0][22] holds the cursor in 8.8 form, and its whole part is the item it sits on.
        // The loop ends only once the glide has settled on the target.
        while(midlet.menuData[0][22] >> 8 != item) {
            // '8' moves toward higher items and '2' toward lower ones. Five frames cover the
            // four-frame glide with one to spare.
            press((midlet.menuData[0][22] >> 8) < item ? '8' : '2');
            frames(5);
        }
    }

    /**
     * A swing by keys from state 10: fire enters the swing, fire starts the meter, fire stops it
     * at the power (a multiple of 8) and fire at the zero mark makes the shot straight. Returns
     * when the ball is launched.
     */
    public static void swing(int power) {
        GolfCanvas canvas = midlet.canvas;
        tap('5');
        tap('5');
        // The meter rises 8 each frame, so this loop stops exactly on a multiple of 8.
        while(canvas.powerFactor < power) {
            frames(1);
        }
        tap('5');
        // After the stop, swingSpin counts down, and pressing at 0 gives the straight shot.
        while(canvas.swingSpin > 0) {
            frames(1);
        }
        press('5');
        // State 11 is the swing, and the game leaves it at launch.
        while(midlet.state == 11) {
            frames(1);
        }
    }

    /** Runs frames while the ball moves. */
    public static void waitForRest() {
        while(midlet.state == 12) {
            frames(1);
        }
    }

    /**
     * A shot from state 10 with the club the game chose: a full swing, or on the green a putt
     * strong enough to roll a little past the cup (a full putt rolls about 92 shown yards).
     */
    public static void shoot() {
        GolfCanvas canvas = midlet.canvas;
        int power = 256;
        if(canvas.surfaceType == 8) {
            // distance returns 8.8 fixed point, and the shift keeps whole shown yards.
            int yards = midlet.distance(canvas.cupX - canvas.ballXs[canvas.playerIndex], canvas.cupY - canvas.ballYs[canvas.playerIndex]) >> 8;
            double share = Math.min(1, (yards + 20) / 92.5);
            // Solves power/256 = 1 - sqrt(1 - share), then + 7 & ~7 rounds up to a multiple of 8.
            // For 30 yards, share = 50/92.5 ≈ 0.54, sqrt(0.46) ≈ 0.68 and 256 * 0.32 ≈ 82, which
            // rounds to 88.
            power = (int)(256 * (1 - Math.sqrt(1 - share))) + 7 & ~7;
        }
        swing(power);
        waitForRest();
    }
}
