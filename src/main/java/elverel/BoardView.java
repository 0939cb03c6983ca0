package elverel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

class BoardView extends JPanel  implements MouseListener {
   
/*  This is the class that actually does the display and picks up the mouse
 *  clicks.  It's a JPanel on which the numbers are drawn, and it listens
 *  for mouse clicks on itself.  
 * 
 *  The get() method enables mouse response and then waits for the user to
 *  click on a number.  When that happens, it reads the number that was clicked,
 *  and turns off mouse listening again.
 */

    static final int HOLE = 0;  // code used in tile array; zero is normal hole
    
    private final static Font FONT = new Font("Times", Font.PLAIN, 40);
   
    /**
     * Number of rows and of columns; tile is always size by size.
     */
    private final int size;           
    /**
     * Set only by paint(); mouseClicked() divides by these, so clicks are mapped using the cell
     * sizes from the most recent paint.
     */
    private double colWdt = 0;  // Width of column in pixels.
    private double rowHgt = 0;  // Height of row in pixels.
    private int[][] tile;    // tile[r][c] contains code for tile in row r,  
                           //    column c.   Code is a number or HOLE.

    private int number = 0; // The number that was clicked.
    
    BoardView(int size) {     // Create the display.
        this.size = size;
        setBackground(Color.BLACK);
        tile = new int[size][size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                tile[row][col] = HOLE;
            }
        }
        setEnabled(false);
        addMouseListener(this);
    }
    
    /**
     * Codes outside 0..size*size-1 are silently ignored. Row and col are not checked, so values
     * outside 1..size throw ArrayIndexOutOfBoundsException.
     */
    void setNumber(int row, int col, int tileCode) {
        // Set the number at given row and column.  tileCode should
        // be in range 0,1,2,...,size*size-1.   Actual position is [row-1][col-1]
        // This only sets the tile[][] array, NOT the display!  The 
        // display is not updated until repaint is called.
        if (tileCode >= 0 && tileCode < size*size)
           tile[row-1][col-1] = tileCode;
    }
    
    int getNumber(int r, int c) {  //Get tileCode in row r, column c
       return tile[r-1][c-1];
    }
    
    /**
     * wait() releases this object's monitor, which lets mouseClicked() enter its synchronized
     * block and notify. The click arrives on the Swing event thread, so calling get() on that
     * thread would block it for good; call it from another thread. If interrupted, it returns the
     * number from the previous click, or 0 if there was none.
     */
    synchronized int get() { // Enable mouse listening and wait for user to
                             //   click on a tile.  Return the number on the
                             //   tile that was clicked.
        setEnabled(true);
        try {
            wait();
        }
        catch (InterruptedException e) {
        }
        return number;
    }
    
    public void paint( Graphics g ) {  // (Override) Draw the board
        g.setColor(Color.ORANGE);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(Color.BLACK);
        g.fillRect((int)(0.03*getWidth()),(int)(0.03*getHeight()),
                   (int)(0.94*getWidth()),(int)(0.94*getHeight()));
        // Example: panel 300 wide, size 4: colWdt = 0.92*300/4 = 69.
        colWdt = 0.92*getWidth()/size;
        rowHgt = 0.92*getHeight()/size;
        for (int row = 0; row < size; row++) {
            int y = (int)(0.04*getHeight() + row*rowHgt);
            for (int col = 0; col < size; col++) {
                int x = (int)(0.04*getWidth() + col*colWdt);
                if (tile[row][col] == HOLE)
                    continue;  // No tile to draw.
                g.setColor(Color.ORANGE);
                g.fillRect(x+2,y+2,(int)colWdt-4,(int)rowHgt-4);
                // Shifts the text left by about half its width in the 40-point font: 10 pixels for
                // one digit, 20 for two.
                int dx = (int)(0.5*colWdt) - (tile[row][col] < 10 ? 10 : 20);
                int dy = (int)(0.5*rowHgt) + 13;
                g.setFont(FONT);
                g.setColor(Color.BLUE);
                g.drawString("" + tile[row][col],x + dx, y + dy);
            }
        }
    }
    
    public void mouseClicked(MouseEvent evt) { 
       // A mouse button was pressed while listening on this component.
       // Read the coordinates of the point where the button was clicked,
       // then compute the row and column position that corresponds to the
       // coordinates.
       synchronized (this) {
           setEnabled(false);
           // Same example: a click at x=150 gives (150-9)/69 = 2.04, so col 2, the third column.
           // A click on the right or bottom frame counts for the last column or row.
           int row = Math.min(size-1, (int)((evt.getY() - 0.03*getHeight())/rowHgt));
           int col = Math.min(size-1, (int)((evt.getX() - 0.03*getWidth())/colWdt));
           number = tile[row][col];
           notify(); // This lets get() stop waiting, and finish its job.
       }
    }
    
    /* Other MouseListener methods, which are required by the interface,
     * but which do nothing here.
     */
    
    public void mousePressed(MouseEvent evt) {}
    public void mouseReleased(MouseEvent evt) {}
    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    
}
