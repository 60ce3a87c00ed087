package calnenex;

import com.ravnaandtines.util.gui.Animated;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The component that Main draws in: each paint first gives the Animated the current size.
 */
public class Picture extends JComponent {

  private final Animated animated;

  public Picture(Animated animated) {
    this.animated = animated;
    setPreferredSize(new Dimension(600, 300));
  }

  @Override
  protected void paintComponent(Graphics context){
    animated.setSize(getSize());
    animated.paint(context);
  }
}
