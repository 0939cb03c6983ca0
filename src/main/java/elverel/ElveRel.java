package elverel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

import javax.swing.JFrame;

public class ElveRel extends JFrame {

   /* This class represents the main window in the application.
    * See the class BoardView for the part where the board is
    * actually drawn.
    * 
    * The setNumber(), clear(), and display() methods can be called from outside
    * the class to set the values of the numbers on the board.  The
    * value of a tile can range from 0 to size*size-1, where size is
    * the size of the board.  A value of 0 represents a hole.
    */
    
    private BoardView board = null;  // Panel that displays the board.
    
    /**
     * Synchronized on the frame, not on board, so these never wait on a thread blocked in
     * board.get().
     */
    public synchronized void setNumber(int r, int c, int n) {  
    // Set number at row r, column c to n.
    // 1<=r,c<= size, the size of the board.
        board.setNumber(r,c,n);
    }
    
    public synchronized void clear(int r, int c) {   
    // Clear the tile at row r, column c to be a hole.
        board.setNumber(r,c,BoardView.HOLE);
    }
    
    /**
     * Not synchronized, so that blocking until a click does not also hold up setNumber() and
     * clear().
     */
    public int get() {       // Let user click on a tile and get its value.
       return board.get();
    }
    
    /**
     * Changes made by setNumber() and clear() are not guaranteed to show until this call.
     */
    public void display() {  // Show current contents of board.
       board.repaint();
    }

    public ElveRel(int size) {
        // Create a window to display a board of a given size.  size is
        // the number of rows and columns on the board.
        setResizable(false);
        setTitle("Puzzle Board");
        setBackground(Color.BLACK);
        Container content = getContentPane();
        // Fixed size, with resizing off, keeps the cell sizes steady between paints and clicks.
        setSize(320, 340);
        content.setLayout(new BorderLayout());
        board = new BoardView(size);
        add(board, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
    }

    public static void main(String[] args) {
        // Open a board of the size given as the first argument (4 if none),
        // numbered 1..size*size-1 row by row with the hole in the last cell,
        // then slide each clicked tile next to the hole into the hole.
        int size = args.length > 0 ? Integer.parseInt(args[0]) : 4;
        ElveRel window = new ElveRel(size);
        for (int n = 1; n < size*size; n++)
            window.setNumber((n-1)/size + 1, (n-1)%size + 1, n);
        window.display();
        while (true) {
            int n = window.get();  // On the main thread, never the Swing event thread.
            int tileRow = 0, tileCol = 0, holeRow = 0, holeCol = 0;
            for (int r = 1; r <= size; r++) {
                for (int c = 1; c <= size; c++) {
                    if (window.board.getNumber(r,c) == n) {
                        tileRow = r;
                        tileCol = c;
                    }
                    if (window.board.getNumber(r,c) == BoardView.HOLE) {
                        holeRow = r;
                        holeCol = c;
                    }
                }
            }
            // A click on the hole finds the hole itself, 0 steps away, so nothing moves.
            if (Math.abs(tileRow - holeRow) + Math.abs(tileCol - holeCol) == 1) {
                window.setNumber(holeRow, holeCol, n);
                window.clear(tileRow, tileCol);
                window.display();
            }
        }
    }
    
}
