/*
 * Draws a rectangle with a triangular pointer on its left, right, top or bottom side, with
 * optional rounded corners and an optional border. The constructor builds the shape once into
 * Paths through addOutline, which picks one of eight add* builders from the corner style's
 * direction and cornerRadius; draw only replays those paths. A border is made of two filled paths:
 * strokePath is the full shape and fillPath is the same shape inset by strokeWidth, so painting
 * strokePath first leaves a ring around the fill. Later changes to the geometry fields do not
 * rebuild the paths.
 */
package com.bramerel.map.mapxusmap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Drawable for rendering an outline.
 */
public class OutlineDrawable extends Drawable {

  @NonNull
  public Paint fillPaint;
  /**
   * Null unless strokeWidth was positive at construction, which is why setAlpha and setColorFilter
   * check it for null.
   */
  public Paint strokePaint;
  @NonNull
  public Path fillPath;
  /**
   * The constructor's RectF, held by reference; the paths and the intrinsic size come from it, not
   * from setBounds.
   */
  public RectF bounds;
  public float sideWidth;
  public float tabHeight;
  public float tabOffset;
  public float cornerRadius;
  public float strokeWidth;
  public Path strokePath;

  public OutlineDrawable(@NonNull RectF bounds, @NonNull CornerStyle cornerStyle,
      float sideWidth, float tabHeight, float tabOffset, float cornerRadius, int fillColor,
      float strokeWidth, int strokeColor) {
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPath = new Path();

    this.bounds = bounds;
    this.sideWidth = sideWidth;
    this.tabHeight = tabHeight;
    this.tabOffset = tabOffset;
    this.cornerRadius = cornerRadius;

    fillPaint.setColor(fillColor);

    this.strokeWidth = strokeWidth;

    // fillPath is inset by strokeWidth and strokePath is not. For example, on bounds 100 wide with
    // strokeWidth 2, the fill's right edge is at 98, which leaves a border 2 units wide.
    if (strokeWidth > 0) {
      strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokePaint.setColor(strokeColor);

      strokePath = new Path();

      addOutline(cornerStyle, fillPath, strokeWidth);
      addOutline(cornerStyle, strokePath, 0);
    } else {
      addOutline(cornerStyle, fillPath, 0);
    }
  }

  /**
   * Only forwards to the superclass: the paths are not moved or scaled, so the shape stays at the
   * coordinates of the constructor's RectF.
   */
  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
  }

  /**
   * Both paints use the default fill style, so the border shows only because strokePath is painted
   * first and fillPath then covers its inner part.
   */
  @Override
  public void draw(@NonNull Canvas canvas) {
    if (strokeWidth > 0) {
      canvas.drawPath(strokePath, strokePaint);
    }
    canvas.drawPath(fillPath, fillPaint);
  }

  /**
   * Translucent because the anti-aliased edges and everything outside the shape are left
   * unpainted.
   */
  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Both paints change together, so the border and the fill fade alike.
   */
  @Override
  public void setAlpha(int alpha) {
    fillPaint.setAlpha(alpha);
    if (strokePaint != null) {
      strokePaint.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    fillPaint.setColorFilter(colorFilter);
    if (strokePaint != null) {
      strokePaint.setColorFilter(colorFilter);
    }
  }

  /**
   * The int cast truncates; for example, a width of 48.7 gives 48.
   */
  @Override
  public int getIntrinsicWidth() {
    return (int) bounds.width();
  }

  @Override
  public int getIntrinsicHeight() {
    return (int) bounds.height();
  }

  /**
   * The strokeWidth parameter is the inset and shadows the field: the constructor passes the
   * border width for fillPath and 0 for strokePath. A rounded builder is used only when
   * cornerRadius > 0 and the inset does not exceed it, because its corner ovals measure
   * cornerRadius minus the inset across and would otherwise be inverted. For example, cornerRadius
   * 4 with a border of 6 gives a sharp fill inside a rounded border. A direction outside 0 to 3
   * adds nothing.
   */
  public final void addOutline(@NonNull CornerStyle cornerStyle, @NonNull Path path,
      float strokeWidth) {
    // 0: notch on the left, 1: notch on the right, 2: tab on top, 3: tab at the bottom
    switch (cornerStyle.getDirection()) {
      case 0:
        if (cornerRadius <= 0) {
          addLeftNotchedRect(bounds, path, strokeWidth);
        } else {
          if (strokeWidth > 0 && strokeWidth > cornerRadius) {
            addLeftNotchedRect(bounds, path, strokeWidth);
          } else {
            addRoundedLeftNotchedRect(bounds, path, strokeWidth);
          }
        }

        break;
      case 1:
        if (cornerRadius <= 0) {
          addRightNotchedRect(bounds, path, strokeWidth);
        } else {
          if (strokeWidth > 0 && strokeWidth > cornerRadius) {
            addRightNotchedRect(bounds, path, strokeWidth);
          } else {
            addRoundedRightNotchedRect(bounds, path, strokeWidth);
          }
        }

        break;
      case 2:
        if (cornerRadius <= 0) {
          addTopTabRect(bounds, path, strokeWidth);
        } else {
          if (strokeWidth > 0 && strokeWidth > cornerRadius) {
            addTopTabRect(bounds, path, strokeWidth);
          } else {
            addRoundedTopTabRect(bounds, path, strokeWidth);
          }
        }

        break;
      case 3:
        if (cornerRadius <= 0) {
          addBottomTabRect(bounds, path, strokeWidth);
        } else {
          if (strokeWidth > 0 && strokeWidth > cornerRadius) {
            addBottomTabRect(bounds, path, strokeWidth);
          } else {
            addRoundedBottomTabRect(bounds, path, strokeWidth);
          }
        }

        break;
      default:
        break;
    }
  }

  /**
   * The body spans rect.left + sideWidth to rect.right, and the left edge is broken by a triangle
   * whose tip reaches rect.left + 2 * padding at y = tabOffset + tabHeight / 2; the pointer's y
   * values are not offset by rect.top. For example, with rect 0,0,100,50, sideWidth 10, tabOffset
   * 15 and tabHeight 20, padding 0 gives the pointer points (10,35), (0,25), (10,15), and padding
   * 2 gives (12,34), (4,25), (12,16).
   */
  public final void addLeftNotchedRect(@NonNull RectF rect, @NonNull Path add, float padding) {
    add.moveTo(rect.left + sideWidth + padding, rect.top + padding);

    add.lineTo(rect.right - padding, rect.top + padding);

    add.lineTo(rect.right - padding, rect.bottom - padding);
    add.lineTo(rect.left + sideWidth + padding, rect.bottom - padding);

    add.lineTo(rect.left + sideWidth + padding, tabHeight + tabOffset - (padding / 2));

    add.lineTo(rect.left + padding + padding, tabOffset + (tabHeight / 2));

    add.lineTo(rect.left + sideWidth + padding, tabOffset + (padding / 2));

    add.lineTo(rect.left + sideWidth + padding, rect.top + padding);
    add.close();
  }

  /**
   * Like addLeftNotchedRect, but with the body's corners rounded. Each corner oval is cornerRadius
   * - padding across, so cornerRadius 8 with padding 2 gives ovals 6 wide, and arcTo joins each
   * arc to the previous point with a straight line.
   */
  public final void addRoundedLeftNotchedRect(@NonNull RectF rect, @NonNull Path add, float padding) {
    add.moveTo(rect.left + sideWidth + cornerRadius + padding, rect.top + padding);

    add.lineTo(rect.right - cornerRadius - padding, rect.top + padding);
    add.arcTo(new RectF(rect.right - cornerRadius, rect.top + padding, rect.right - padding,
        rect.top + cornerRadius), 270, 90);

    add.lineTo(rect.right - padding, rect.bottom - cornerRadius - padding);
    add.arcTo(new RectF(rect.right - cornerRadius, rect.bottom - cornerRadius, rect.right - padding,
        rect.bottom - padding), 0, 90);

    add.lineTo(rect.left + sideWidth + cornerRadius + padding, rect.bottom - padding);
    add.arcTo(new RectF(rect.left + sideWidth + padding, rect.bottom - cornerRadius,
        rect.left + cornerRadius + sideWidth, rect.bottom - padding), 90, 90);

    add.lineTo(rect.left + sideWidth + padding, tabHeight + tabOffset - (padding / 2));
    add.lineTo(rect.left + padding + padding, tabOffset + (tabHeight / 2));
    add.lineTo(rect.left + sideWidth + padding, tabOffset + (padding / 2));

    add.lineTo(rect.left + sideWidth + padding, rect.top + cornerRadius + padding);
    add.arcTo(new RectF(rect.left + sideWidth + padding, rect.top + padding,
        rect.left + cornerRadius + sideWidth, rect.top + cornerRadius), 180, 90);

    add.close();
  }

  /**
   * The tab is traced first. From the body top at rect.top + tabHeight + padding it rises to an
   * apex at x = rect.left + tabOffset + sideWidth / 2, y = rect.top + 2 * padding, with sideWidth
   * as the tab's base width. For example, rect 0,0,40,60 with tabOffset 10, sideWidth 12,
   * tabHeight 8 and padding 0 gives a base from (10,8) to (22,8) and an apex at (16,0).
   */
  public final void addTopTabRect(@NonNull RectF rect, @NonNull Path add, float padding) {
    add.moveTo(rect.left + tabOffset + padding, rect.top + tabHeight + padding);
    add.lineTo(rect.left + tabOffset + (padding / 2), rect.top + tabHeight + padding);
    add.lineTo((rect.left + (sideWidth / 2)) + tabOffset, rect.top + padding + padding);
    add.lineTo(rect.left + sideWidth + tabOffset - (padding / 2), rect.top + tabHeight + padding);

    add.lineTo(rect.right - padding, rect.top + tabHeight + padding);
    add.lineTo(rect.right - padding, rect.bottom - padding);
    add.lineTo(rect.left + padding, rect.bottom - padding);
    add.lineTo(rect.left + padding, rect.top + tabHeight + padding);
    add.lineTo(rect.left + tabOffset + padding, rect.top + tabHeight + padding);
    add.close();
  }

  /**
   * Starting at the smaller of tabOffset and cornerRadius keeps the start from lying to the right
   * of the tab when the tab is near the left edge. For example, cornerRadius 8 and tabOffset 4
   * with no inset start at left + 4, the tab's base.
   */
  public final void addRoundedTopTabRect(@NonNull RectF rect, @NonNull Path path, float strokeWidth) {
    path.moveTo(rect.left + Math.min(tabOffset, cornerRadius) + strokeWidth,
        rect.top + tabHeight + strokeWidth);
    path.lineTo(rect.left + tabOffset + (strokeWidth / 2), rect.top + tabHeight + strokeWidth);
    path.lineTo((rect.left + (sideWidth / 2)) + tabOffset, rect.top + strokeWidth + strokeWidth);
    path.lineTo(rect.left + sideWidth + tabOffset - (strokeWidth / 2),
        rect.top + tabHeight + strokeWidth);

    path.lineTo(rect.right - cornerRadius - strokeWidth, rect.top + tabHeight + strokeWidth);
    path.arcTo(new RectF(rect.right - cornerRadius, rect.top + tabHeight + strokeWidth,
        rect.right - strokeWidth,
        rect.top + cornerRadius + tabHeight), 270, 90);

    path.lineTo(rect.right - strokeWidth, rect.bottom - cornerRadius - strokeWidth);
    path.arcTo(
        new RectF(rect.right - cornerRadius, rect.bottom - cornerRadius, rect.right - strokeWidth,
            rect.bottom - strokeWidth), 0, 90);

    path.lineTo(rect.left + cornerRadius + strokeWidth, rect.bottom - strokeWidth);
    path.arcTo(new RectF(rect.left + strokeWidth, rect.bottom - cornerRadius,
        cornerRadius + rect.left, rect.bottom - strokeWidth), 90, 90);

    path.lineTo(rect.left + strokeWidth, rect.top + tabHeight + cornerRadius + strokeWidth);
    path.arcTo(new RectF(rect.left + strokeWidth, rect.top + tabHeight + strokeWidth,
        rect.left + cornerRadius, rect.top + cornerRadius + tabHeight), 180, 90);
    path.close();
  }

  /**
   * Mirror of addLeftNotchedRect: the body stops sideWidth short of rect.right, and the tip
   * reaches rect.right - 2 * padding, with its y again measured from 0 rather than from rect.top.
   */
  public final void addRightNotchedRect(@NonNull RectF rect, @NonNull Path path, float padding) {
    path.moveTo(rect.left + padding, rect.top + padding);

    path.lineTo(rect.right - sideWidth - padding, rect.top + padding);
    path.lineTo(rect.right - sideWidth - padding, tabOffset + (padding / 2));

    path.lineTo(rect.right - padding - padding, tabOffset + (tabHeight / 2));

    path.lineTo(rect.right - sideWidth - padding, tabOffset + tabHeight - (padding / 2));
    path.lineTo(rect.right - sideWidth - padding, rect.bottom - padding);
    path.lineTo(rect.left + padding, rect.bottom - padding);

    path.lineTo(rect.left + padding, rect.top + padding);
    path.close();
  }

  /**
   * The right-side arcs sit on the body edge at rect.right - sideWidth, and between the two left
   * arcs arcTo itself supplies the straight left edge.
   */
  public final void addRoundedRightNotchedRect(@NonNull RectF rect, @NonNull Path path,
      float strokeWidth) {
    path.moveTo(rect.left + cornerRadius + strokeWidth, rect.top + strokeWidth);

    path.lineTo(rect.right - cornerRadius - sideWidth - strokeWidth, rect.top + strokeWidth);
    path.arcTo(new RectF(rect.right - cornerRadius - sideWidth, rect.top + strokeWidth,
        rect.right - sideWidth - strokeWidth, rect.top + cornerRadius), 270, 90);

    path.lineTo(rect.right - sideWidth - strokeWidth, tabOffset + (strokeWidth / 2));
    path.lineTo(rect.right - strokeWidth - strokeWidth, tabOffset + (tabHeight / 2));
    path.lineTo(rect.right - sideWidth - strokeWidth, tabOffset + tabHeight - (strokeWidth / 2));
    path.lineTo(rect.right - sideWidth - strokeWidth, rect.bottom - cornerRadius - strokeWidth);

    path.arcTo(new RectF(rect.right - cornerRadius - sideWidth, rect.bottom - cornerRadius,
        rect.right - sideWidth - strokeWidth, rect.bottom - strokeWidth), 0, 90);

    path.lineTo(rect.left + sideWidth + strokeWidth, rect.bottom - strokeWidth);
    path.arcTo(new RectF(rect.left + strokeWidth, rect.bottom - cornerRadius,
        rect.left + cornerRadius, rect.bottom - strokeWidth), 90, 90);

    path.arcTo(new RectF(rect.left + strokeWidth, rect.top + strokeWidth,
        rect.left + cornerRadius, rect.top + cornerRadius), 180, 90);
    path.close();
  }

  /**
   * The body's bottom is at rect.bottom - tabHeight - padding, and the tab is traced right to left
   * with its apex at rect.bottom - 2 * padding. For example, rect 0,0,40,60 with tabOffset 10,
   * sideWidth 12, tabHeight 8 and padding 0 gives a base from (22,52) to (10,52) and an apex at
   * (16,60).
   */
  public final void addBottomTabRect(@NonNull RectF rect, @NonNull Path path, float padding) {
    path.moveTo(rect.left + padding, rect.top + padding);

    path.lineTo(rect.right - padding, rect.top + padding);
    path.lineTo(rect.right - padding, rect.bottom - tabHeight - padding);

    path.lineTo(rect.left + sideWidth + tabOffset - (padding / 2),
        rect.bottom - tabHeight - padding);
    path.lineTo(rect.left + tabOffset + (sideWidth / 2), rect.bottom - padding - padding);
    path.lineTo(rect.left + tabOffset + (padding / 2), rect.bottom - tabHeight - padding);

    path.lineTo(rect.left + tabOffset + padding, rect.bottom - tabHeight - padding);
    path.lineTo(rect.left + padding, rect.bottom - tabHeight - padding);

    path.lineTo(rect.left + padding, rect.top + padding);
    path.close();
  }

  /**
   * The lower arcs are raised by tabHeight onto the body's bottom edge. The min keeps the line
   * before the bottom-left arc from doubling back past the tab; for example, cornerRadius 8,
   * tabOffset 4 and padding 0 end the line at left + 4, not at left + 8.
   */
  public final void addRoundedBottomTabRect(@NonNull RectF rect, @NonNull Path path, float padding) {
    path.moveTo(rect.left + cornerRadius + padding, rect.top + padding);

    path.lineTo(rect.right - cornerRadius - padding, rect.top + padding);
    path.arcTo(new RectF(rect.right - cornerRadius, rect.top + padding, rect.right - padding,
        rect.top + cornerRadius), 270, 90);

    path.lineTo(rect.right - padding, rect.bottom - tabHeight - cornerRadius - padding);
    path.arcTo(new RectF(rect.right - cornerRadius, rect.bottom - cornerRadius - tabHeight,
        rect.right - padding, rect.bottom - tabHeight - padding), 0, 90);

    path.lineTo(rect.left + sideWidth + tabOffset - (padding / 2),
        rect.bottom - tabHeight - padding);
    path.lineTo(rect.left + tabOffset + (sideWidth / 2), rect.bottom - padding - padding);
    path.lineTo(rect.left + tabOffset + (padding / 2), rect.bottom - tabHeight - padding);

    path.lineTo(rect.left + Math.min(cornerRadius, tabOffset) + padding,
        rect.bottom - tabHeight - padding);
    path.arcTo(new RectF(rect.left + padding, rect.bottom - cornerRadius - tabHeight,
            rect.left + cornerRadius, rect.bottom - tabHeight - padding),
        90, 90);

    path.lineTo(rect.left + padding, rect.top + cornerRadius + padding);
    path.arcTo(new RectF(rect.left + padding, rect.top + padding, rect.left + cornerRadius,
        rect.top + cornerRadius), 180, 90);
    path.close();
  }
}
