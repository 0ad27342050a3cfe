/*
 * Integer division that rounds up through a double; for example, (7, 2) gives ceil(3.5) = 4 and
 * (-7, 2) gives ceil(-3.5) = -3.
 */
package com.bramerel.map.mapxusmap;

import org.jetbrains.annotations.NotNull;

public final class MathUtils {
   @NotNull
   public static final MathUtils INSTANCE = new MathUtils();

   public static int divideRoundingUp(int dividend, int divisor) {
      return (int) Math.ceil((double) dividend / divisor);
   }
}
