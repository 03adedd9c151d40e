package valsavia;

import javax.swing.JFrame;

/**
 * <p>Title: The re-assure client</p>
 * <p>Description: Starts the program: a window holding one ValsaVia<br>
 * editor, which ends the program when it is closed.</p>
 */
public class MainFrame {

    public static void main(String[] args){
        JFrame frame = new JFrame("Network Topology Editor");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new ValsaVia());
        frame.setSize(900, 650);
        frame.setVisible(true);
    }
}
