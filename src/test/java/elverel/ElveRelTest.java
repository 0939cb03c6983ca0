/*
 * Tests for an ElveRel window and its BoardView: the starting board, sliding tiles, setNumber
 * limits, painted colours, clear, and get() returning a clicked number. Tests that need input run
 * main or get() on a daemon thread. They poll that thread's state through the thread management
 * bean until it waits on a BoardView monitor, and only then click. Clicks are MouseEvents
 * dispatched on the event thread at points computed from a 4% frame per side, with the cells
 * sharing the middle 92%. Each test stores its window in the shared field, which the @After method
 * disposes.
 */
package elverel;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ElveRelTest {

    /**
     * A click that never wakes get(), or an awaitGet poll that never matches, fails the test after
     * 30 seconds instead of hanging the run.
     */
    @Rule public Timeout timeout = Timeout.seconds(30);

    private ElveRel window;  // Window under test; disposed, never closed, after each test.

    @After
    public void dispose() {
        // The field is still null if a test failed before it made a window.
        if (window != null)
            window.dispose();
    }

    @Test
    public void startOpensANumberedBoardWithTheHoleLast() throws Exception {
        startMain();
        assertEquals("Puzzle Board", window.getTitle());
        assertEquals(JFrame.EXIT_ON_CLOSE, window.getDefaultCloseOperation());
        for (int n = 1; n <= 16; n++)
            assertEquals(n % 16, board().getNumber((n-1)/4 + 1, (n-1)%4 + 1));
    }

    @Test
    public void playSlidesOnlyATileNextToTheHole() throws Exception {
        Thread player = startMain("3");
        // Each later call must see the waited count pass the previous one, which proves the player
        // handled the click and came back into get().
        long waits = awaitGet(player, 0);
        for (int[] cell : new int[][] {{3,3}, {2,2}, {2,3}}) {  // The hole, 5 diagonal, then 6 above it.
            click(cell[0], cell[1], 3);
            waits = awaitGet(player, waits);
        }
        // The hole and diagonal clicks change nothing; 6 slides down into the hole at row 3,
        // column 3, leaving the hole where 6 was.
        int[] expected = {1, 2, 3, 4, 5, 0, 7, 8, 6};
        for (int i = 0; i < 9; i++)
            assertEquals(expected[i], board().getNumber(i/3 + 1, i%3 + 1));
    }

    @Test
    public void setNumberIgnoresCodesOutsideTheBoard() {
        window = new ElveRel(2);
        window.setNumber(1, 1, 3);
        // Code 4 is outside a 2 by 2 board, so this cell keeps BoardView.HOLE.
        window.setNumber(1, 2, 4);
        window.setNumber(2, 1, -1);
        assertEquals(3, board().getNumber(1, 1));
        assertEquals(BoardView.HOLE, board().getNumber(1, 2));
        assertEquals(BoardView.HOLE, board().getNumber(2, 1));
    }

    @Test
    public void displayPaintsFrameFieldTilesAndNumbers() throws Exception {
        window = new ElveRel(2);
        window.setNumber(1, 1, 3);
        BufferedImage shot = shot();
        // Pixel 1,1 of the board lies in the 4% frame.
        assertEquals(Color.ORANGE.getRGB(), shot.getRGB(1, 1));
        assertEquals(Color.ORANGE.getRGB(), cell(shot, 1, 1).getRGB(6, 6));
        assertTrue(hasBlue(cell(shot, 1, 1)));
        // Pixel 6,6 of a cell is tile background, orange for a tile and black for a hole.
        assertEquals(Color.BLACK.getRGB(), cell(shot, 2, 2).getRGB(6, 6));
        assertFalse(hasBlue(cell(shot, 2, 2)));
    }

    @Test
    public void clearTurnsATileIntoAHole() throws Exception {
        window = new ElveRel(2);
        window.setNumber(1, 1, 3);
        assertTrue(hasBlue(cell(shot(), 1, 1)));
        window.clear(1, 1);
        BufferedImage hole = cell(shot(), 1, 1);
        assertEquals(Color.BLACK.getRGB(), hole.getRGB(6, 6));
        assertFalse(hasBlue(hole));
    }

    @Test
    public void getReturnsTheClickedTilesNumber() throws Exception {
        window = new ElveRel(3);
        window.setNumber(2, 2, 5);
        window.setNumber(3, 3, 8);
        window.display();
        for (double[] c : new double[][] {{2, 2, 5}, {3.6, 3.6, 8}}) {  // Tile 5, then the frame's corner by 8.
            FutureTask<Integer> get = new FutureTask<>(window::get);
            Thread getter = new Thread(get);  // Off the Swing event thread, as get() requires.
            getter.setDaemon(true);
            getter.start();
            // Clicking only once get() waits makes the click arrive while get() is listening for
            // it.
            awaitGet(getter, 0);
            click(c[0], c[1], 3);
            // get.get() blocks until the getter's get() returns.
            assertEquals((int) c[2], (int) get.get());
        }
    }

    private Thread startMain(String... args) throws Exception {
        Thread player = new Thread(() -> ElveRel.main(args));
        player.setDaemon(true);  // It stays in get() for good.
        player.start();
        awaitGet(player, 0);
        // main makes its own window; isDisplayable skips frames that earlier tests disposed, which
        // getFrames still lists.
        for (Frame f : Frame.getFrames())
            if (f instanceof ElveRel && f.isDisplayable())
                window = (ElveRel) f;
        return player;
    }

    private BoardView board() {
        return (BoardView) window.getContentPane().getComponent(0);
    }

    /** Waits until thread t waits in BoardView.get() after its first `waits` waits; returns its waits. */
    private static long awaitGet(Thread t, long waits) throws InterruptedException {
        while (true) {
            ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
            // The lock name is the class name, '@' and a hash, so this matches only a wait on a
            // BoardView monitor.
            if (info.getWaitedCount() > waits && info.getThreadState() == Thread.State.WAITING
                    && String.valueOf(info.getLockName()).startsWith(BoardView.class.getName() + "@"))
                return info.getWaitedCount();
            Thread.sleep(10);
        }
    }

    /** Clicks at row, col (whole numbers are a cell's middle), as the user would, once the board is painted. */
    private void click(double row, double col, int size) throws Exception {
        // waitForIdle lets pending layout and painting finish, so the board's size is final.
        new Robot().waitForIdle();
        BoardView b = board();
        // For column 2 of 3 on a 400-pixel board: 400*(0.04+0.92*1.5/3) = 200, the cell's middle;
        // 3.6 gives 396, in the frame past the last cell.
        int x = (int) (b.getWidth()*(0.04 + 0.92*(col - 0.5)/size));
        int y = (int) (b.getHeight()*(0.04 + 0.92*(row - 0.5)/size));
        SwingUtilities.invokeAndWait(() ->
            b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)));
    }

    /** display(), then what the screen shows of the board. */
    private BufferedImage shot() throws Exception {
        window.display();
        Robot robot = new Robot();
        robot.waitForIdle();
        return robot.createScreenCapture(new Rectangle(board().getLocationOnScreen(), board().getSize()));
    }

    /** The cell at row, col of a 2 by 2 board, as the screen shows it. */
    private static BufferedImage cell(BufferedImage shot, int row, int col) {
        // 23/50 is 0.46, half of 0.92; for a 200-pixel shot w is 92 and cell 2 starts at 8+92 =
        // 100.
        int w = shot.getWidth()*23/50, h = shot.getHeight()*23/50;  // 0.92 of the board a cell.
        return shot.getSubimage(shot.getWidth()/25 + (col - 1)*w, shot.getHeight()/25 + (row - 1)*h, w, h);
    }

    private static boolean hasBlue(BufferedImage cell) {
        for (int y = 0; y < cell.getHeight(); y++)
            for (int x = 0; x < cell.getWidth(); x++)
                if (cell.getRGB(x, y) == Color.BLUE.getRGB())
                    return true;
        return false;
    }
}
