package com.bramerel.map.mapxusmap;

/**
 * Where an OutlineDrawable puts its pointer: 0 a notch on the left, 1 a notch on the right, 2 a tab
 * on top, 3 a tab at the bottom.
 */
public class CornerStyle {

  private final int direction;

  public CornerStyle(int direction) {
    this.direction = direction;
  }

  public int getDirection() {
    return direction;
  }
}
