package dev.dalvitor.dragit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Drag It! mod: drag resource and data packs between the two columns of the vanilla pack
 * selection screen. This class only holds the mod id and the shared logger.
 */
public final class DragIt {

  private DragIt() {}

  public static final String MOD_ID = "dragit";

  /**
   * Shared by every class of the mod; named by its display title rather than MOD_ID.
   */
  public static final Logger LOGGER = LoggerFactory.getLogger("Drag It!");

}
