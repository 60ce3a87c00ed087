package com.ravnaandtines.util.gui;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Something that draws itself into a component: the component hands it its current size, then
 * lets it paint.
 */
public interface Animated {
  void paint(Graphics context);
  void setSize(Dimension size);
}
