/*
 * Drives the program from Main.main through its Swing component tree, with find collecting
 * components by type in depth-first order, pressGo clicking the Go! button and table waiting until
 * the result text settles. Tests then check the labels against the sliders and parse the
 * tab-separated rows for ordering, status words, temperature limits, the rocky-planet radius
 * relation, painted pixels and non-overlapping orbits. The window field links start to close, so
 * each frame opened by start is disposed after its test.
 */
package calnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * The program's jobs, reached from Main.main by walking the window's component tree.
 */
public class MainTest {

  static final List<String> STATUSES = Arrays.asList("maybe", "satellite only", "too small",
      "too cold", "too hot", "destructive tides", "tidal limiting");

  /**
   * Set only by start; tests that build a Display directly leave it null, so close skips disposal.
   */
  private JFrame window;

  @After
  public void close(){
    if (window != null) window.dispose();
  }

  // Main.main then the frame it opened, the newest one
  private Display start(){
    Main.main(new String[0]);
    Frame[] frames = Frame.getFrames();
    // Takes the last entry of Frame.getFrames() as the frame Main.main just opened; the cast fails
    // if that entry is not a JFrame.
    window = (JFrame)frames[frames.length - 1];
    return (Display)window.getContentPane().getComponent(0);
  }

  static <T> List<T> find(Container c, Class<T> type){
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      // Containers that matched are still searched, and the tests rely on this depth-first order
      // for their label and slider indices.
      if (child instanceof Container) found.addAll(find((Container)child, type));
    }
    return found;
  }

  static void pressGo(Display display){
    // Clicks every button labelled Go!, synchronously; if none matches, nothing happens and table
    // later fails after its polls run out.
    for (AbstractButton b : find(display, AbstractButton.class))
      if ("Go!".equals(b.getText())) b.doClick();
  }

  // polls the text area until the table is written and stops changing
  static String table(Display display) throws InterruptedException {
    JTextArea area = find(display, JTextArea.class).get(0);
    String last = "";
    // 600 polls at 500 ms allow about five minutes; the wait ends once two reads half a second
    // apart match and start with the header.
    for (int i = 0; i < 600; i++) {
      Thread.sleep(500);
      String text = area.getText();
      if (text.startsWith("#\ta(e)") && text.equals(last)) return text;
      last = text;
    }
    throw new AssertionError("no table: " + last);
  }

  /**
   * Turns a decimal comma into a point so numbers still parse.
   */
  static double number(String s){ return Double.parseDouble(s.replace(',', '.')); }

  @Test
  public void startOpensTheWindow(){
    Display display = start();
    assertTrue(window.isVisible());
    assertEquals("Calnenex", window.getTitle());
    List<JLabel> labels = find(display, JLabel.class);
    assertEquals("Primary mass = 1", labels.get(0).getText());
    assertEquals("Eccentricity = 0.35", labels.get(1).getText());
  }

  @Test
  public void slidersSetMassAndEccentricity(){
    Display display = start();
    List<JSlider> sliders = find(display, JSlider.class);
    List<JLabel> labels = find(display, JLabel.class);
    // Slider ends map to mass 0.1 and 10, and eccentricity moves in hundredths, so value 60 gives
    // 0.6.
    sliders.get(0).setValue(0);
    assertEquals("Primary mass = 0.1", labels.get(0).getText());
    assertEquals(0.1, display.getMass(), 1e-9);
    sliders.get(0).setValue(100);
    assertEquals("Primary mass = 10", labels.get(0).getText());
    assertEquals(10.0, display.getMass(), 1e-9);
    sliders.get(1).setValue(60);
    assertEquals("Eccentricity = 0.6", labels.get(1).getText());
    assertEquals(0.6, display.getEcc(), 1e-9);
  }

  @Test
  public void goRunsTheAccretion() throws Exception {
    Display display = start();
    pressGo(display);
    String[] lines = table(display).split("\r\n");
    assertTrue(lines.length > 1);
    double lastA = 0.0;
    for (int i = 1; i < lines.length; i++) {
      String[] f = lines[i].split("\t");
      // Column 1 holds a followed by e in parentheses; a must never decrease down the table.
      double a = number(f[1].substring(0, f[1].indexOf('(')));
      assertTrue(lines[i], a >= lastA);
      lastA = a;
      String status = f[10];
      assertTrue(lines[i], STATUSES.contains(status));
      int temp = Integer.parseInt(f[3]);
      // At -21 or below the status must be too cold, at 66 or above too hot.
      if (temp <= -21) assertEquals(lines[i], "too cold", status);
      if (temp >= 66) assertEquals(lines[i], "too hot", status);
      // rocky planets (size 7 or less): radius follows mass, rn = (2M)^(1/3) 2^(-rn/3)
      if (Integer.parseInt(f[7]) <= 7) {
        // With radius 6400, rn is 1 and the check holds when m is near 0.03, since then
        // cbrt(2m/0.03) equals 2^(1/3).
        double rn = number(f[5])/6400.0;
        double m = number(f[6])*rn*rn/327.0;
        assertEquals(lines[i], Math.cbrt(2.0*m/0.03)*Math.pow(2.0, -rn/3.0), rn, 0.05);
      }
    }
    Picture pic = find(display, Picture.class).get(0);
    BufferedImage image = new BufferedImage(pic.getWidth(), pic.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    // Paints the Picture into an image of its laid-out size; a zero width or height makes the
    // BufferedImage constructor throw.
    pic.update(image.getGraphics());
    boolean axis = false, planet = false;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++) {
        int rgb = image.getRGB(x, y) & 0xFFFFFF;
        // Alpha is masked off, then pure white counts as axis and pure blue or magenta as planet.
        axis |= rgb == 0xFFFFFF;
        planet |= rgb == 0x0000FF || rgb == 0xFF00FF;
      }
    assertTrue(axis);
    assertTrue(planet);
  }

  // a merged body is checked again against every other planet, so no two orbits with their
  // sweep margins overlap in the table; a fault shows in about one run in twenty, so 150 run
  @Test
  public void mergedPlanetsLeaveNoOverlappingOrbits() throws Exception {
    List<JTextArea> areas = new ArrayList<JTextArea>();
    // Each Display is made without a window, so the 150 runs overlap and close has nothing to
    // dispose.
    for (int i = 0; i < 150; i++) {
      Display display = new Display();
      display.init();
      pressGo(display);
      areas.add(find(display, JTextArea.class).get(0));
    }
    for (JTextArea area : areas)
      while (!area.getText().startsWith("#\ta(e)")) Thread.sleep(100);
    // Unlike table, this only waits for each header plus a further half second, without checking
    // that the text stopped changing.
    Thread.sleep(500);
    for (JTextArea area : areas) {
      String[] lines = area.getText().split("\r\n");
      double[][] orbit = new double[lines.length][];
      for (int i = 1; i < lines.length; i++) {
        String[] f = lines[i].split("\t");
        double a = number(f[1].substring(0, f[1].indexOf('(')));
        double e = number(f[1].substring(f[1].indexOf('(') + 1, f[1].indexOf(')')));
        double rn = number(f[5])/6400.0;
        // Each orbit spans perihelion minus reach to aphelion plus reach; a = 1, e = 0.1 and m = 1
        // give reach 0.1 and span 0.8 to 1.2.
        double reach = 0.1*Math.pow(number(f[6])*rn*rn/327.0, 0.25);
        orbit[i] = new double[] { a*(1.0 - e) - reach, a*(1.0 + e) + reach };
        double slack = 0.01*a; // table rounding
        // Two rows pass if either span ends before the other begins, allowing 1% of a.
        for (int j = 1; j < i; j++)
          assertTrue(lines[j] + " / " + lines[i], orbit[j][1] < orbit[i][0] + slack
              || orbit[i][1] < orbit[j][0] + slack);
      }
    }
  }
}
