/*
 * Checks that building a Display and calling init() directly, without Main or a window, gives the
 * mass and eccentricity labels, one Picture and a Go! button that produces a table, using
 * MainTest's helpers.
 */
package calnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The applet start: the host calls Display() then init().
 */
public class DisplayTest {

  @Test
  public void appletStartRunsItsOwnMain() throws Exception {
    Display display = new Display();
    display.init();
    List<JLabel> labels = MainTest.find(display, JLabel.class);
    assertEquals("Primary mass = 1", labels.get(0).getText());
    assertEquals("Eccentricity = 0.35", labels.get(1).getText());
    assertEquals(1, MainTest.find(display, Picture.class).size());
    MainTest.pressGo(display);
    // The first line is the header, so more than one line means at least one row.
    assertTrue(MainTest.table(display).split("\r\n").length > 1);
  }
}
