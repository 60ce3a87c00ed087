// Stand-in for the applet host (a browser or applet viewer, which no current JDK runs): it makes
// the Display, calls init() and start() as a host would, and shows it in a window.
import javax.swing.JFrame;

import calnenex.Display;

public class AppletHost {
  public static void main(String[] args){
    Display applet = new Display();
    applet.init();
    applet.start();
    JFrame frame = new JFrame();
    frame.add(applet);
    frame.setSize(800, 500);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
  }
}
