package dev.dalvitor.dragit.drag;

/**
 * Gives access to the drag controller, so the per-list mixins can reach it.
 */
public interface ControllerHolder {

  /**
   * The dragit$ prefix keeps the name from clashing with members of the class it is mixed into.
   */
  DragController dragit$getController();

}
