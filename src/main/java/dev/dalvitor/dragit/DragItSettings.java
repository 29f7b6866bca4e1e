package dev.dalvitor.dragit;

/**
 * The mod's tunable constants in one place: motion rates, sizing, autoscroll, column padding,
 * colors and thresholds.
 */
public final class DragItSettings {

  /**
   * Constants only. Each rate is a per-second decay: a frame of dt seconds covers 1 - exp(-dt *
   * rate) of the remaining distance, so NEIGHBOR_RATE 18 at 60 fps covers about 26% per frame.
   */
  private DragItSettings() {}

  // -- Interaction thresholds --

  /** Pointer travel before a press turns into a drag. */
  public static final double DRAG_THRESHOLD_PX = 4.0;

  // -- Motion (exponential rates, per second) --

  /** Ghost pointer-following rate. */
  public static final double GHOST_FOLLOW_RATE = 26.0;
  /** Neighbour-entry slide rate. */
  public static final double NEIGHBOR_RATE = 18.0;
  /** Post-drop settle rate after release. */
  public static final double SETTLE_RATE = 20.0;
  /** Lift/shadow blend rate. */
  public static final double LIFT_RATE = 16.0;
  /** Insertion-indicator fade rate. */
  public static final double INDICATOR_RATE = 24.0;

  /** Selection band edge stiffness. */
  public static final double SELECTION_EDGE_STIFFNESS = 26.0;
  /** Selection band fade stiffness. */
  public static final double SELECTION_FADE_STIFFNESS = 30.0;

  // -- Sizing --

  /** Grabbed entry scale-up factor. */
  public static final float GHOST_SCALE = 1.05f;

  // -- Autoscroll --

  /** Autoscroll edge band (px). */
  public static final int AUTOSCROLL_EDGE = 30;
  /** Autoscroll slack (px) beyond a list's edge. */
  public static final int AUTOSCROLL_SLACK = 40;
  /** Peak autoscroll speed (px per second). */
  public static final double AUTOSCROLL_MAX_SPEED = 420.0;

  // -- Column mechanics --

  /** Horizontal slack (px) beyond each list's left/right edge that still counts as over that list. */
  public static final int COLUMN_PADDING = 14;

  // -- Colors (0xAARRGGBB) --

  /** Insertion indicator + card outlines. */
  public static final int INDICATOR_COLOR = 0xFF55AAFF;
  /** Blocked state: indicator + cards red. */
  public static final int BLOCKED_COLOR = 0xFFE05555;
  /** Pack-list multi-select highlight. */
  public static final int MULTI_SELECT_BORDER = 0xFF55AAFF;
  /**
   * Fully opaque here; drawSelection multiplies this alpha by each band's fade, so the fill still
   * fades in and out.
   */
  public static final int MULTI_SELECT_FILL = 0xFF1F3550;

  /** Dragged-card backdrop: dark grey. */
  public static final int GHOST_BACKGROUND = 0xFF1B1B1B;
  /** Same, once blocked: dark red-tinted. */
  public static final int GHOST_BLOCKED_BACKGROUND = 0xFF3D1A1A;
}
