package dev.dalvitor.dragit.drag;

import com.mojang.blaze3d.platform.Window;

import dev.dalvitor.dragit.DragIt;
import dev.dalvitor.dragit.DragItSettings;
import dev.dalvitor.dragit.mixin.accessor.PackSelectionModelAccessor;
import dev.dalvitor.dragit.mixin.accessor.PackSelectionScreenAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;

import org.lwjgl.glfw.GLFW;

/**
 * Drag-and-drop and multi-selection for one open pack selection screen: the gesture state
 * machine ({@link Phase}), the ghost, the shift/ctrl multi-selection and the settle animation.
 * The model is changed only through vanilla's own methods and the accessor lists.
 */
public final class DragController {

    /**
     * List indices; the other list is always 1 - index.
     */
    public static final int AVAILABLE = 0;
    public static final int SELECTED = 1;

    /**
     * Static: raised while the ghost is drawn, so shared row rendering can tell a ghost card from
     * a list row.
     */
    private static boolean drawingGhost;

    final PackSelectionScreen screen;

    /** IDLE = no gesture; PENDING = pressed, not yet past the drag threshold; DRAGGING = carried; SETTLING = gliding home. */
    public enum Phase { IDLE, PENDING, DRAGGING, SETTLING }

    public static boolean isDrawingGhost() {
        return drawingGhost;
    }

    static void setDrawingGhost(boolean value) {
        drawingGhost = value;
    }

    public static int rowOf(TransferableSelectionList widget, TransferableSelectionList.PackEntry entry) {
        return ListGeometry.entries(widget).indexOf(entry);
    }

    /** The active instance for the current screen. */
    public static DragController of(PackSelectionScreen screen) {
        return ((ControllerHolder)screen).dragit$getController();
    }

    /** The insertion indicator's eased position and fade for one list. */
    static final class Indicator {
        double y;
        double alpha;
        DropTarget.Block block = DropTarget.Block.NONE;
    }

    private record Grab(int list, int index, String name) {}

    final EntryAnimator animator = new EntryAnimator();
    final Indicator[] indicators = {new Indicator(), new Indicator()};

    Phase phase = Phase.IDLE;
    int srcList;
    String packId;
    /** Every pack carried by the drag, in source list order. */
    final List<String> dragIds = new ArrayList<>();
    /** The carried profiles, captured at drag start. */
    final List<Pack> dragProfiles = new ArrayList<>();
    /** The list the released card settles into. */
    int settleList;
    final List<Follower> followers = new ArrayList<>();
    DropTarget.Result drop = DropTarget.Result.NONE;

    double ghostX, ghostY;

    /** 1 = carried, 0 = settled into the row; eased both ways. */
    double lift;

    /** Per-card refusal mix, eased between 0 and 1. */
    final double[] blockedMix = new double[3];

    double pointerX, pointerY;

    /** The shift/ctrl multi-selection. */
    private final Set<String> multi = new LinkedHashSet<>();
    private final SelectionBands bands = new SelectionBands(false); // multi fills
    private final SelectionBands frames = new SelectionBands(true); // single frames
    private final Set<String> bandSelection = new HashSet<>();
    private String bandSeed;
    private final String[] lastSelected = new String[2];
    /**
     * Both lists' contents when an enable/disable arrow was clicked; if they changed by the next
     * frame, the click moved a pack and vanilla's leftover selection is cleared.
     */
    private List<List<String>> arrowClick;

    private int multiList = -1;
    private String multiAnchor;
    private boolean buttonDown;
    /** Consume the next release: set when the press was swallowed outright. */
    private boolean swallowRelease;

    private double pressX, pressY;
    private double grabDX, grabDY;
    private double ghostTX, ghostTY;

    private long lastNanos;
    private double dt;
    private boolean faulted;

    public DragController(PackSelectionScreen screen) {
        this.screen = screen;
    }

    public Phase phase() {
        return phase;
    }

    public boolean isHidden(String name) {
        if (phase == Phase.DRAGGING) return dragIds.contains(name);
        // While settling, the released card and its followers are drawn by the glide, not in their
        // rows.
        return phase == Phase.SETTLING && (name.equals(packId) || followers.stream().anyMatch(f -> f.name.equals(name)));
    }

    /** Hover highlighting is held off while a card is carried or settling. */
    public boolean suppressHover() {
        return phase == Phase.DRAGGING || phase == Phase.SETTLING;
    }

    /**
     * The row's translation for this frame, asked of the shared {@link EntryAnimator}.
     */
    public float offsetFor(TransferableSelectionList widget, String name, int index) {
        int list = listOf(widget);
        // Widgets other than the two lists get no offset.
        return list < 0 ? 0F : animator.offset(list, name, index, ListGeometry.itemHeight(widget));
    }

    private boolean ready() {
        PackSelectionScreenAccessor access = (PackSelectionScreenAccessor)screen;
        return access.dragit$getAvailableList() != null && access.dragit$getSelectedList() != null
            && access.dragit$getOrganizer() != null;
    }

    TransferableSelectionList list(int index) {
        PackSelectionScreenAccessor access = (PackSelectionScreenAccessor)screen;
        return index == AVAILABLE ? access.dragit$getAvailableList() : access.dragit$getSelectedList();
    }

    private int listOf(TransferableSelectionList widget) {
        PackSelectionScreenAccessor access = (PackSelectionScreenAccessor)screen;
        if (widget == access.dragit$getAvailableList()) return AVAILABLE;
        return widget == access.dragit$getSelectedList() ? SELECTED : -1;
    }

    private PackSelectionModelAccessor organizer() {
        return (PackSelectionModelAccessor)((PackSelectionScreenAccessor)screen).dragit$getOrganizer();
    }

    /** The model's own live lists. */
    private List<Pack> profiles(int list) {
        return list == AVAILABLE ? organizer().dragit$getDisabledPacks() : organizer().dragit$getEnabledPacks();
    }

    /** Vanilla's update callback: rebuild both lists from the model. */
    private void refreshLists() {
        organizer().dragit$getUpdateCallback().accept(null);
    }

    private Pack findProfile(String id) {
        for (int list = 0; list < 2; list++) for (Pack pack : profiles(list))
            if (pack.getId().equals(id)) return pack;
        return null;
    }

    public boolean onMouseButton(double x, double y, int button, boolean pressed, int mods) {
        // Until the screen has both lists and the model, every event goes to vanilla.
        if (!ready()) return false;
        try {
            pointerX = x;
            pointerY = y;
            return pressed ? onPress(x, y, button, mods) : onRelease(x, y, button);
        } catch (RuntimeException e) {
            fail(e);
            return false;
        }
    }

    private boolean onPress(double x, double y, int button, int mods) {
        // Any press landing mid-gesture is consumed.
        if (phase == Phase.PENDING || phase == Phase.DRAGGING) return true;
        if (button != GuiCompat.MOUSE_LEFT) return false;
        // A new press snaps any gliding cards straight home before starting over.
        if (phase == Phase.SETTLING) finishSettle();
        swallowRelease = false;

        boolean ctrl = GuiCompat.hasControl(mods);
        boolean shift = GuiCompat.hasShift(mods);
        Grab grab = findGrabbable(x, y);

        if (grab != null && (ctrl || shift)) { // ctrl toggles, shift extends from the anchor
            modifierClick(grab, ctrl, shift);
            swallowRelease = true;
            return true;
        }
        // A plain click outside the multi-selection drops it and re-seeds the anchor.
        if (!ctrl && !shift && !(grab != null && isMultiMember(grab.list(), grab.name()))) {
            clearMulti();
            if (grab != null) multiAnchor = grab.name();
        }
        if (grab == null) {
            // Only a press vanilla keeps (fixed packs, empty space) reaches here. The lists are
            // snapshotted to see whether an arrow click moved something.
            if (arrowAt(x, y)) noteArrowClick();
            return false;
        }
        // Consume the press; vanilla gets it on release if no drag started.
        phase = Phase.PENDING;
        buttonDown = true;
        srcList = grab.list();
        packId = grab.name();
        pressX = x;
        pressY = y;
        return true;
    }

    private boolean onRelease(double x, double y, int button) {
        if (button != GuiCompat.MOUSE_LEFT) return false;
        buttonDown = false;
        if (swallowRelease) {
            swallowRelease = false;
            return true;
        }

        if (phase == Phase.PENDING) {
            phase = Phase.IDLE;
            String clicked = packId;
            packId = null;
            // The press was swallowed while PENDING, so the click is resolved here on release.
            if (isMultiMember(srcList, clicked)) {
                // An arrow click on a member moves the whole multi-selection.
                if (onEnableDisableArrow(srcList, clicked, pressX, pressY)) {
                    moveSelection();
                    return true;
                }
                // Un-modified click on a member collapses the selection to that single pack.
                clearMulti();
                multiAnchor = clicked;
            }
            if (onEnableDisableArrow(srcList, clicked, pressX, pressY)) noteArrowClick();
            // Replay the swallowed press and this release to vanilla.
            GuiCompat.click(screen, pressX, pressY);
            GuiCompat.release(screen, x, y);
            return true;
        }
        if (phase == Phase.DRAGGING) {
            drop(x, y);
            return true;
        }
        return false;
    }

    public boolean onEscape() {
        if (phase == Phase.PENDING) {
            phase = Phase.IDLE;
            packId = null;
            // Same rule as in reset: swallow only a release that is still to come.
            swallowRelease = buttonDown;
            return true;
        }
        if (phase == Phase.DRAGGING) {
            cancelDrag();
            return true;
        }
        return false;
    }

    /**
     * The model rebuilt both lists under us while a gesture may be mid-flight.
     */
    public void onLayoutChanged() {
        if (phase != Phase.IDLE) reset();
    }

    public void reset() {
        // An in-flight gesture owns the button; its release must not reach vanilla
        boolean gesture = phase == Phase.PENDING || phase == Phase.DRAGGING;
        phase = Phase.IDLE;
        packId = null;
        dragIds.clear();
        dragProfiles.clear();
        followers.clear();
        drop = DropTarget.Result.NONE;
        lift = 0;
        // A gesture cut short while the button is still down must eat the coming release, or
        // vanilla would see a release with no press.
        swallowRelease = gesture && buttonDown;
    }

    /**
     * A failure cancels the gesture, never the screen; only the first one is logged.
     */
    private void fail(RuntimeException e) {
        // Only the first failure of this controller is logged; later ones reset silently.
        if (!faulted) {
            faulted = true;
            DragIt.LOGGER.error("Drag & drop failed, cancelling the gesture", e);
        }
        reset();
    }

    /**
     * Hit-tests the entries under the cursor, returning null where vanilla must keep the click
     * (scrollbar strip, empty space, position-fixed packs).
     */
    private Grab findGrabbable(double x, double y) {
        for (int i = 0; i < 2; i++) {
            TransferableSelectionList list = list(i);
            if (!list.isMouseOver(x, y)) continue;
            if (ListGeometry.scrollbarVisible(list) && x >= ListGeometry.scrollbarX(list)) return null;
            int index = ListGeometry.hit(list, x, y);
            if (index < 0) return null;
            TransferableSelectionList.PackEntry entry = ListGeometry.entries(list).get(index);
            PackSelectionModel.Entry pack = ListGeometry.packOf(entry);
            if (pack.isFixedPosition()) return null;
            return new Grab(i, index, entry.getPackId());
        }
        return null;
    }

    public static int highlightRight(TransferableSelectionList list) {
        return ListGeometry.cardRight(list);
    }

    /** Multi-selection fills. */
    public void drawMultiSelection(GuiGraphicsExtractor context, TransferableSelectionList widget, int index, int left, int top, int right, int bottom) {
        int list = listOf(widget);
        if (list >= 0)
            DragRenderer.drawSelection(context, bands, list, index, left, top, right, bottom,
                DragItSettings.MULTI_SELECT_BORDER, DragItSettings.MULTI_SELECT_FILL);
    }

    /** Single-selection frames. */
    public void drawSingleSelection(GuiGraphicsExtractor context, TransferableSelectionList widget, int index, int left, int top, int right, int bottom) {
        int list = listOf(widget);
        if (list < 0) return;
        int border = widget.isFocused() ? 0xFFFFFFFF : 0xFF808080;
        DragRenderer.drawSelection(context, frames, list, index, left, top, right, bottom, border, 0xFF000000);
    }

    /**
     * Reconciles vanilla's selection: at most one list keeps a selected entry (the freshly
     * changed one, else the focused one), and a fresh vanilla selection drops the multi-selection.
     */
    private void settleSelection() {
        if (arrowClick != null) {
            // Any change in either list's contents means the arrow click moved a pack.
            boolean settled = arrowClick.get(AVAILABLE).equals(ListGeometry.names(list(AVAILABLE)))
                && arrowClick.get(SELECTED).equals(ListGeometry.names(list(SELECTED)));
            if (!settled) clearVanillaSelection();
            arrowClick = null;
        }
        boolean[] fresh = new boolean[2];
        String[] now = new String[2];
        for (int i = 0; i < 2; i++) {
            TransferableSelectionList.PackEntry entry = ListGeometry.selected(list(i));
            now[i] = entry == null ? null : entry.getPackId();
            fresh[i] = now[i] != null && !now[i].equals(lastSelected[i]);
        }
        // Vanilla can leave a selected entry in both lists. The freshly changed one wins; if both
        // or neither changed, the focused list keeps its entry.
        if (now[AVAILABLE] != null && now[SELECTED] != null) {
            int keep = fresh[AVAILABLE] != fresh[SELECTED]
                ? (fresh[AVAILABLE] ? AVAILABLE : SELECTED)
                : (screen.getFocused() == list(AVAILABLE) ? AVAILABLE : SELECTED);
            int stale = 1 - keep;
            list(stale).setSelected(null);
            now[stale] = null;
            fresh[stale] = false;
        }
        // A new vanilla selection means the user picked a single pack, so the multi-selection is
        // dropped.
        if ((fresh[AVAILABLE] || fresh[SELECTED]) && !multi.isEmpty()) clearMulti();
        // Remembered so the next frame can tell a fresh selection from one left over.
        System.arraycopy(now, 0, lastSelected, 0, 2);
    }

    private void updateHighlightAlpha() {
        settleSelection(); // runs first so the bands below read the settled set
        boolean edited = !multi.equals(bandSelection);
        if (edited) {
            bandSelection.clear();
            bandSelection.addAll(multi);
        }
        for (int i = 0; i < 2; i++)
            bands.update(i, ListGeometry.names(list(i)), multi, edited, bandSeed, dt);
        // The seed only marks where a new band grows from, so it applies to one update only.
        bandSeed = null;
        for (int i = 0; i < 2; i++) {
            TransferableSelectionList.PackEntry entry = ListGeometry.selected(list(i));
            frames.update(i, ListGeometry.names(list(i)),
                entry == null ? Set.of() : Set.of(entry.getPackId()), true, null, dt);
        }
    }

    private void clearMulti() {
        multi.clear();
        multiList = -1;
    }

    private boolean isMultiMember(int list, String name) {
        return multiList == list && multi.contains(name);
    }

    private static boolean isFixed(TransferableSelectionList.PackEntry entry) {
        return ListGeometry.packOf(entry).isFixedPosition();
    }

    /**
     * ctrl toggles the clicked row, shift selects the range from the anchor (ctrl+shift adds the
     * range to the existing members). A vanilla-selected row seeds an empty selection.
     */
    private void modifierClick(Grab grab, boolean ctrl, boolean shift) {
        int list = grab.list();
        TransferableSelectionList widget = list(list);
        String name = grab.name();
        TransferableSelectionList.PackEntry vanilla = ListGeometry.selected(widget);
        boolean seed = vanilla != null && !isFixed(vanilla);
        // Switching lists discards members from the other list.
        if (multiList != list) {
            multi.clear();
            multiList = list;
        }
        // A ctrl/shift click with no members yet adopts vanilla's selected row as the first
        // member.
        if (multi.isEmpty() && seed) multi.add(vanilla.getPackId());
        if (shift) {
            String anchor = multiAnchor;
            // A missing or vanished anchor falls back to vanilla's selected row, otherwise to the
            // clicked row itself.
            if (anchor == null || ListGeometry.indexOf(widget, anchor) < 0)
                anchor = seed ? vanilla.getPackId() : name;
            if (!ctrl) multi.clear(); // shift alone replaces; ctrl+shift keeps prior members
            int a = ListGeometry.indexOf(widget, anchor), b = ListGeometry.indexOf(widget, name);
            // The range includes both ends in either direction; fixed rows inside it are skipped.
            for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
                TransferableSelectionList.PackEntry entry = ListGeometry.entries(widget).get(i);
                if (!isFixed(entry)) multi.add(entry.getPackId());
            }
            multiAnchor = anchor;
            bandSeed = anchor;
        } else {
            // Ctrl toggles: a member is removed, a non-member added.
            if (!multi.remove(name)) multi.add(name);
            multiAnchor = name;
            bandSeed = seed ? vanilla.getPackId() : null;
        }
        // Toggling off the last member leaves no owning list.
        if (multi.isEmpty()) multiList = -1;
        clearVanillaSelection();
        focusList(list);
    }

    /**
     * ctrl+A: selects every movable pack of the list under the pointer, else of the list holding
     * the multi-selection; does nothing without either.
     */
    private boolean selectAll() {
        int list = -1;
        // If both lists report the pointer, the later index wins.
        for (int i = 0; i < 2; i++) if (list(i).isMouseOver(pointerX, pointerY)) list = i;
        if (list < 0) list = multiList;
        if (list < 0) return false; // no list context: pass through
        multi.clear();
        multiList = list;
        for (TransferableSelectionList.PackEntry entry : ListGeometry.entries(list(list)))
            if (!isFixed(entry)) multi.add(entry.getPackId());
        if (multi.isEmpty()) multiList = -1;
        bandSeed = null;
        clearVanillaSelection();
        return true;
    }

    public boolean onKey(int keyCode, int modifiers) {
        // Keys pass through during any gesture and while a text field is focused, so typing is
        // never hijacked.
        if (!ready() || phase != Phase.IDLE || screen.getFocused() instanceof EditBox) return false;
        try {
            if (keyCode == GLFW.GLFW_KEY_A && GuiCompat.hasControl(modifiers)) return selectAll();
            boolean enter = keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER;
            // Space/Enter move the multi-selection when there is one.
            if (enter && !multi.isEmpty()) {
                moveSelection();
                return true;
            }
            // Enter without a multi-selection stays with vanilla; only Space toggles the single
            // selection.
            if (keyCode != GLFW.GLFW_KEY_SPACE) return false;
            return toggleSingle();
        } catch (RuntimeException e) {
            fail(e);
            return false;
        }
    }

    /** Space on a focused list toggles its selected entry. */
    private boolean toggleSingle() {
        for (int i = 0; i < 2; i++) if (screen.getFocused() == list(i)) {
            TransferableSelectionList.PackEntry entry = ListGeometry.selected(list(i));
            if (entry != null) {
                entry.keyboardSelection();
                return true;
            }
        }
        return false;
    }

    private void focusList(int list) {
        if (screen.getFocused() != list(list)) screen.setFocused(list(list));
    }

    /** Whether the point lies on the enable/disable arrow of the named entry. */
    private boolean onEnableDisableArrow(int list, String name, double x, double y) {
        TransferableSelectionList.PackEntry entry = ListGeometry.find(list(list), name);
        return entry != null && ListGeometry.onToggleArrow(list(list), entry, x, y);
    }

    /** Whether an enable/disable arrow is under the point. */
    private boolean arrowAt(double x, double y) {
        for (int i = 0; i < 2; i++) {
            TransferableSelectionList list = list(i);
            if (!list.isMouseOver(x, y)) continue;
            int index = ListGeometry.hit(list, x, y);
            return index >= 0 && ListGeometry.onToggleArrow(list, ListGeometry.entries(list).get(index), x, y);
        }
        return false;
    }

    private void noteArrowClick() {
        arrowClick = List.of(ListGeometry.names(list(AVAILABLE)), ListGeometry.names(list(SELECTED)));
    }

    private void clearVanillaSelection() {
        for (int i = 0; i < 2; i++) list(i).setSelected(null);
    }

    /**
     * Moves the whole multi-selection to the other list; the selection follows it there.
     */
    private void moveSelection() {
        if (!multi.isEmpty() && multiList >= 0) moveGroup(multiList, new ArrayList<>(multi));
    }

    /**
     * Moves {@code names}' rows from {@code from} to the other list, skipping rows that cannot
     * move (fixed, incompatible or required), keeping their relative order.
     */
    private void moveGroup(int from, List<String> names) {
        int to = 1 - from;
        List<PackSelectionModel.Entry> packs = new ArrayList<>();
        List<Pack> moved = new ArrayList<>();
        for (TransferableSelectionList.PackEntry entry : ListGeometry.entries(list(from))) {
            if (!names.contains(entry.getPackId())) continue;
            PackSelectionModel.Entry pack = ListGeometry.packOf(entry);
            Pack profile = findProfile(entry.getPackId());
            // Enabling needs compatibility and disabling needs canUnselect; fixed-position packs
            // or packs without a profile never move.
            boolean movable = profile != null && !pack.isFixedPosition()
                    && (to == SELECTED ? pack.getCompatibility().isCompatible() : pack.canUnselect());
            if (movable) {
                packs.add(pack);
                moved.add(profile);
            }
        }
        if (packs.isEmpty()) {
            // When nothing can move, the model and the selection are left untouched.
            return;
        }
        for (PackSelectionModel.Entry pack : packs) {
            if (to == SELECTED) pack.select(); else pack.unselect();
        }
        // Only enabled packs are reordered to keep the selection's relative order; the disabled
        // list keeps its own ordering.
        if (to == SELECTED) keepRelativeOrder(profiles(SELECTED), moved);
        organizer().dragit$refreshEnabledProfiles();
        ListGeometry.clampScroll(list(AVAILABLE));
        ListGeometry.clampScroll(list(SELECTED));
        followToList(moved, to);
    }

    /** After a move the selection follows the moved packs to the receiving list, matched by id. */
    private void followToList(List<Pack> moved, int to) {
        Set<String> ids = new HashSet<>();
        for (Pack pack : moved) ids.add(pack.getId());
        // Members that did not move drop out of the selection.
        multi.retainAll(ids);
        if (multi.isEmpty()) clearMulti();
        else {
            multiList = to;
            clearVanillaSelection();
        }
    }

    /**
     * Rewrites the slots the moved packs occupy in {@code target} so they appear in
     * {@code inOrder}'s order, refreshing the lists if anything changed.
     */
    private void keepRelativeOrder(List<Pack> target, List<Pack> inOrder) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < target.size(); i++) if (inOrder.contains(target.get(i))) slots.add(i);
        // If the moved packs do not each occupy exactly one slot in target, the order is left
        // alone rather than rewritten wrongly.
        if (slots.size() != inOrder.size()) return;
        boolean changed = false;
        for (int k = 0; k < slots.size(); k++)
            if (target.get(slots.get(k)) != inOrder.get(k)) {
                target.set(slots.get(k), inOrder.get(k));
                changed = true;
            }
        if (changed) refreshLists();
    }

    /**
     * Drops the anchor and members that vanished from both lists, and keeps the remaining
     * members on a single list.
     */
    private void pruneMulti() {
        // The anchor is dropped once its pack is in neither list, so a later shift click falls
        // back to a seed.
        if (multiAnchor != null && ListGeometry.indexOf(list(AVAILABLE), multiAnchor) < 0
            && ListGeometry.indexOf(list(SELECTED), multiAnchor) < 0) multiAnchor = null;
        if (multi.isEmpty()) return;
        multi.removeIf(pack -> ListGeometry.indexOf(list(AVAILABLE), pack) < 0
            && ListGeometry.indexOf(list(SELECTED), pack) < 0);
        if (multi.isEmpty()) {
            clearMulti();
            return;
        }
        // The first member's list wins; members on the other list are dropped.
        int list = ListGeometry.indexOf(list(SELECTED), multi.iterator().next()) >= 0 ? SELECTED : AVAILABLE;
        multi.removeIf(pack -> ListGeometry.indexOf(list(list), pack) < 0);
        multiList = list;
    }

    public void beginFrame() {
        long now = System.nanoTime();
        // The first frame gets 0, and long stalls are capped at 0.1 s. A 250 ms hitch therefore
        // advances the animations by only 0.1 s instead of jumping.
        dt = lastNanos == 0 ? 0 : Math.min(0.1, (now - lastNanos) / 1_000_000_000.0);
        lastNanos = now;
        if (!ready()) return;
        try {
            readPointer();
            pruneMulti();
            updateHighlightAlpha();
            // Without a release the gesture would never end; it is finished here with the last
            // pointer position.
            if ((phase == Phase.PENDING || phase == Phase.DRAGGING) && !GuiCompat.leftButtonHeld())
                onRelease(pointerX, pointerY, GuiCompat.MOUSE_LEFT);
            switch (phase) {
                case PENDING -> tickPending();
                case DRAGGING -> tickDragging();
                case SETTLING -> tickSettling();
                default -> {
                }
            }
            updateAnimations();
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    public void endFrame(GuiGraphicsExtractor context, float delta) {
        if (!ready()) return;
        try {
            DragRenderer.render(this, context, delta);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    private void readPointer() {
        Minecraft client = Minecraft.getInstance();
        Window window = client.getWindow();
        // Converts window pixels to GUI units. With a 1600-pixel-wide window and a GUI width of
        // 800, pixel 800 maps to 400.
        pointerX = client.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth();
        pointerY = client.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    /** The drag threshold: 4 screen pixels in GUI units. */
    private double thresholdGui() {
        // At GUI scale 2 the threshold is 2 GUI units. Scales below 1 are treated as 1, which caps
        // the threshold at 4.
        return DragItSettings.DRAG_THRESHOLD_PX / Math.max(1.0, Minecraft.getInstance().getWindow().getGuiScale());
    }

    private void tickPending() {
        if (Math.hypot(pointerX - pressX, pointerY - pressY) >= thresholdGui()) startDrag();
    }

    private void startDrag() {
        TransferableSelectionList source = list(srcList);
        int index = ListGeometry.indexOf(source, packId);
        // The grabbed row may have vanished since the press; the gesture is then dropped.
        if (index < 0) {
            reset();
            return;
        }
        // Grabbing a multi member carries the whole selection; otherwise only the grabbed row.
        boolean inMulti = isMultiMember(srcList, packId);
        dragIds.clear();
        dragProfiles.clear();
        for (TransferableSelectionList.PackEntry entry : ListGeometry.entries(source)) {
            String id = entry.getPackId();
            // Rows that are not carried get null and are skipped, as are carried rows whose
            // profile is missing.
            Pack profile = !id.equals(packId) && !(inMulti && multi.contains(id))
                ? null : findProfile(id);
            if (profile == null) continue;

            dragIds.add(id);
            dragProfiles.add(profile);
        }
        if (!dragIds.contains(packId)) {
            reset();
            return;
        }
        double entryX = ListGeometry.contentLeft(source);
        double entryY = ListGeometry.rowTop(source, index) + animator.offset(srcList, packId, index, ListGeometry.itemHeight(source));
        grabDX = pressX - entryX;
        grabDY = pressY - entryY;
        ghostTX = ghostX = entryX; // the ghost starts exactly on the row
        ghostTY = ghostY = entryY;
        lift = 0;
        Arrays.fill(blockedMix, 0);
        phase = Phase.DRAGGING;
        // The ghost replaces vanilla's frame, so the old selection is cleared.
        clearVanillaSelection();
        // Ticked at once so the ghost position and drop target are valid on the very frame the
        // drag starts.
        tickDragging();
    }

    private void tickDragging() {
        Pack profile = findProfile(packId);
        if (profile == null) {
            reset();
            return;
        }
        // If any carried row disappears from its list, the drag is abandoned.
        for (String id : dragIds) {
            if (ListGeometry.indexOf(list(srcList), id) < 0) {
                reset();
                return;
            }
        }
        ghostTX = pointerX - grabDX;
        ghostTY = pointerY - grabDY;
        // Exponential easing keeps the follow speed independent of frame rate. At 60 fps (dt ≈
        // 0.0167) the ghost covers about 35% of the remaining gap per frame.
        double follow = 1 - Math.exp(-dt * DragItSettings.GHOST_FOLLOW_RATE);
        ghostX += (ghostTX - ghostX) * follow;
        ghostY += (ghostTY - ghostY) * follow;
        lift += (1 - lift) * (1 - Math.exp(-dt * DragItSettings.LIFT_RATE));
        drop = computeDrop(profile, pointerX, pointerY);
        autoScroll();
    }

    @SuppressWarnings("unchecked")
    private DropTarget.Result computeDrop(Pack profile, double x, double y) {
        List<Pack>[] lists = new List[]{profiles(AVAILABLE), profiles(SELECTED)};
        TransferableSelectionList[] widgets = new TransferableSelectionList[]{list(AVAILABLE), list(SELECTED)};
        // The drop slot follows the card's centre, not the cursor.
        double cardCenterY = y - grabDY + ListGeometry.entryHeight(list(srcList)) / 2.0;
        DropTarget.Block[] refusal = new DropTarget.Block[]{refusal(AVAILABLE), refusal(SELECTED)};
        return DropTarget.compute(widgets, lists, profile, dragProfiles, srcList, x, y, cardCenterY, refusal);
    }

    /** Why nothing carried can enter {@code target}, or NONE if something can. */
    private DropTarget.Block refusal(int target) {
        if (!moversTo(target).isEmpty()) return DropTarget.Block.NONE;
        return target == AVAILABLE ? DropTarget.Block.REQUIRED : DropTarget.Block.INCOMPATIBLE;
    }

    /** The carried packs that clear {@code target}'s gates and therefore actually move. */
    private List<Pack> moversTo(int target) {
        // A drag back into the source list moves everything. A single pack dropped on SELECTED
        // counts as a mover even when incompatible, because apply then asks for confirmation
        // instead of refusing it.
        if (target == srcList || (dragProfiles.size() == 1 && target == SELECTED)) return dragProfiles;
        List<Pack> movers = new ArrayList<>();
        for (Pack pack : dragProfiles)
            if (target == SELECTED ? pack.getCompatibility().isCompatible() : !pack.isRequired())
                movers.add(pack);
        return movers;
    }

    /**
     * Whether a drawn card (0 = the grabbed pack, then the stacked followers, the last one standing
     * for the rest) carries a pack the current drop target refuses.
     */
    private boolean cardRefused(int card) {
        if (drop.blocked()) return true;
        // A drop outside any list, or back into the source list, refuses nothing.
        if (drop.list() == DropTarget.NO_LIST || drop.list() == srcList) return false;
        List<Pack> movers = moversTo(drop.list());
        List<Pack> represented = new ArrayList<>();
        for (Pack pack : dragProfiles) {
            boolean grabbed = pack.getId().equals(packId);
            // Card 0 represents the grabbed pack alone; every other card draws from the
            // non-grabbed packs.
            if (grabbed == (card == 0)) represented.add(pack);
        }
        if (card > 0) {
            int from = card - 1;
            // Card 1 stands for the first follower only. The last card (index 2) covers all
            // remaining followers. With five followers, card 1 covers [0, 1) and card 2 covers [1,
            // 5).
            int to = card == blockedMix.length - 1 ? represented.size() : card;
            represented = represented.subList(Math.min(from, represented.size()),
                Math.min(to, represented.size()));
        }
        return !movers.containsAll(represented);
    }

    private void autoScroll() {
        // Scrolling starts 30 units inside an edge and stops 40 units beyond it, up to 1.5 × 420 =
        // 630 units/s. A pointer 15 units below the top edge scrolls up at 210 units/s.
        final int edge = DragItSettings.AUTOSCROLL_EDGE, slack = DragItSettings.AUTOSCROLL_SLACK;
        for (int i = 0; i < 2; i++) {
            TransferableSelectionList list = list(i);
            // A 14-unit horizontal margin keeps scrolling while the pointer sits just beside a
            // list.
            if (pointerX < ListGeometry.left(list) - DragItSettings.COLUMN_PADDING
                || pointerX > ListGeometry.right(list) + DragItSettings.COLUMN_PADDING) continue;
            double speed = 0;
            if (pointerY < ListGeometry.top(list) + edge && pointerY > ListGeometry.top(list) - slack)
                speed = -Math.min(1.5, (ListGeometry.top(list) + edge - pointerY) / edge);
            else if (pointerY > ListGeometry.bottom(list) - edge && pointerY < ListGeometry.bottom(list) + slack)
                speed = Math.min(1.5, (pointerY - (ListGeometry.bottom(list) - edge)) / edge);
            if (speed != 0) list.setScrollAmount(ListGeometry.scrollAmount(list) + speed * DragItSettings.AUTOSCROLL_MAX_SPEED * dt);
        }
    }

    /** A non-grabbed member of a released group, gliding to its row. */
    static final class Follower {
        final String name;
        final int card;
        double x;
        double y;
        double mix;
        int list = -1;

        Follower(String name, int card, double x, double y) {
            this.name = name;
            this.card = card;
            this.x = x;
            this.y = y;
        }
    }

    private void beginSettle(int list) {
        followers.clear();
        int k = 0;
        for (String id : dragIds) {
            if (id.equals(packId)) continue;
            k++;
            // Cards are capped at 2 to match the three blockedMix slots. Each stacked card is
            // shifted 4 units per card while fully lifted, so card 2 starts 8 units off the ghost.
            int card = Math.min(k, 2);
            int offset = (int)Math.round(card * 4 * lift);
            Follower f = new Follower(id, card, ghostX + offset, ghostY + offset);
            // A follower that did not reach the target list (refused) settles in the other list
            // instead.
            f.list = ListGeometry.indexOf(list(list), id) >= 0 ? list : 1 - list;
            // Followers that actually entered another list start without refusal tint. The rest
            // keep the tint their card had when released.
            f.mix = list != srcList && f.list == list ? 0 : blockedMix[card];
            followers.add(f);
        }
        settleList = list;
        phase = Phase.SETTLING;
    }

    private void tickSettling() {
        TransferableSelectionList list = list(settleList);
        int index = ListGeometry.indexOf(list, packId);
        if (index < 0) {
            finishSettle();
            return;
        }
        double glide = 1 - Math.exp(-dt * DragItSettings.SETTLE_RATE);
        followers.removeIf(f -> !glideFollower(f, glide));
        ghostTX = ListGeometry.contentLeft(list);
        ghostTY = ListGeometry.rowTop(list, index);
        ghostX += (ghostTX - ghostX) * glide;
        ghostY += (ghostTY - ghostY) * glide;
        lift -= lift * (1 - Math.exp(-dt * DragItSettings.LIFT_RATE));
        // Settling ends only once the ghost is within 0.3 units, the lift is nearly gone and every
        // follower has landed.
        if (Math.abs(ghostTX - ghostX) < 0.3 && Math.abs(ghostTY - ghostY) < 0.3 && lift < 0.03 && followers.isEmpty())
            finishSettle();
    }

    /** Advances one follower; false once it has landed or its row is gone. */
    private boolean glideFollower(Follower f, double glide) {
        TransferableSelectionList list = list(f.list);
        int index = ListGeometry.indexOf(list, f.name);
        if (index < 0) return false;
        double tx = ListGeometry.contentLeft(list), ty = ListGeometry.rowTop(list, index);
        f.x += (tx - f.x) * glide;
        f.y += (ty - f.y) * glide;
        f.mix -= f.mix * (1 - Math.exp(-dt * 16));
        // A follower also waits for the lift to fade before handing its row back to the animator.
        if (Math.abs(tx - f.x) < 0.3 && Math.abs(ty - f.y) < 0.3 && lift < 0.03) {
            animator.snap(f.list, f.name, index, ListGeometry.itemHeight(list));
            return false;
        }
        return true;
    }

    private void finishSettle() {
        if (packId != null && settleList >= 0 && ready()) {
            TransferableSelectionList list = list(settleList);
            int index = ListGeometry.indexOf(list, packId);
            if (index >= 0) animator.snap(settleList, packId, index, ListGeometry.itemHeight(list));
        }
        for (Follower f : followers) {
            if (f.list >= 0 && ready()) {
                int index = ListGeometry.indexOf(list(f.list), f.name);
                if (index >= 0) animator.snap(f.list, f.name, index, ListGeometry.itemHeight(list(f.list)));
            }
        }
        followers.clear();
        phase = Phase.IDLE;
        packId = null;
        lift = 0;
    }

    private void updateAnimations() {
        double indicatorBlend = 1 - Math.exp(-dt * DragItSettings.INDICATOR_RATE);

        for (int card = 0; card < blockedMix.length; card++)
            blockedMix[card] += ((phase == Phase.DRAGGING && cardRefused(card) ? 1 : 0) - blockedMix[card]) * indicatorBlend;

        for (int i = 0; i < 2; i++) {
            TransferableSelectionList list = list(i);
            List<TransferableSelectionList.PackEntry> children = ListGeometry.entries(list);
            int n = children.size(), itemHeight = ListGeometry.itemHeight(list);
            boolean dragging = phase == Phase.DRAGGING;
            int gap = dragging && drop.valid() && drop.list() == i ? drop.gap() : -1;
            // The gap opens wide enough for every pack that would actually enter this list.
            int gapSize = gap >= 0 ? moversTo(i).size() : 0;

            // Target slot per row: carried rows stay put, the rest close up and open the drop gap.
            List<String> names = ListGeometry.names(list);
            int[] slots = new int[n];
            int lifted = 0;
            for (int j = 0; j < n; j++) {
                // Carried rows keep their own slot; they are hidden, not collapsed. With rows A,
                // B, C and B carried, a gap at 1 sends A to 0, B to 1, C to 2.
                if (dragging && i == srcList && dragIds.contains(names.get(j))) {
                    slots[j] = j;
                    lifted++;
                } else {
                    int slot = j - lifted;
                    slots[j] = gap >= 0 && slot >= gap ? slot + gapSize : slot;
                }
            }
            animator.update(i, names, slots, itemHeight, dt);
            Indicator indicator = indicators[i];

            boolean active = dragging && drop.list() == i && (drop.valid() || drop.blocked());
            if (active) {
                double target = drop.gap() * itemHeight;
                // A fresh indicator appears at its target instead of sliding in from its old
                // place.
                if (indicator.alpha < 0.02) indicator.y = target;
                else indicator.y += (target - indicator.y) * indicatorBlend;
                indicator.block = drop.block();
            }
            indicator.alpha += ((active ? 1 : 0) - indicator.alpha) * indicatorBlend;
            // Small residues are zeroed so a hidden indicator is not drawn at near-zero alpha.
            if (!active && indicator.alpha < 0.01) indicator.alpha = 0;
        }
    }

    private void cancelDrag() {
        // A cancel glides the cards back home, as a refused drop does.
        beginSettle(srcList);
        drop = DropTarget.Result.NONE;
        // The release that follows must not also drop.
        swallowRelease = buttonDown;
    }

    private enum Outcome { APPLIED, UNCHANGED, REJECTED, DEFERRED }

    private void drop(double x, double y) {
        Pack profile = findProfile(packId);
        if (profile == null) {
            reset();
            return;
        }
        pointerX = x;
        pointerY = y;
        DropTarget.Result result = computeDrop(profile, x, y);
        // Cleared before applying, so the indicator and refusal tint fade out whatever the
        // outcome.
        drop = DropTarget.Result.NONE;
        Outcome outcome = apply(profile, result);
        // Settle into the target list if the drop applied, otherwise back home.
        beginSettle(outcome == Outcome.APPLIED ? result.list() : srcList);
        if (outcome == Outcome.APPLIED) {
            ListGeometry.clampScroll(list(AVAILABLE));
            ListGeometry.clampScroll(list(SELECTED));
        }
    }

    /**
     * Applies a drop to the model. Same-list drops reorder; cross-list drops move the packs that
     * clear the target's gates, and a single incompatible pack asks for confirmation first.
     */
    private Outcome apply(Pack profile, DropTarget.Result result) {
        if (!result.valid()) return Outcome.REJECTED;
        if (result.list() == srcList) {
            List<Pack> profiles = profiles(srcList);
            List<Pack> before = new ArrayList<>(profiles);
            // Guards against the model having lost a carried pack since the drag started; removing
            // and reinserting would otherwise drop or invent entries.
            if (!profiles.containsAll(dragProfiles)) return Outcome.REJECTED;
            profiles.removeAll(dragProfiles);
            // modelGap already counts only the packs that stay, as DropTarget takes the carried
            // ones out first; the clamp keeps it within the shortened list.
            profiles.addAll(Math.min(result.modelGap(), profiles.size()), dragProfiles);
            // Dropping the group back where it came from leaves the list equal; no refresh is done
            // in that case.
            if (profiles.equals(before)) return Outcome.UNCHANGED;
            refreshLists();
            organizer().dragit$refreshEnabledProfiles();
            return Outcome.APPLIED;
        }
        List<Pack> movers = moversTo(result.list());
        List<PackSelectionModel.Entry> packs = new ArrayList<>();
        for (Pack mover : movers) {
            TransferableSelectionList.PackEntry entry = ListGeometry.find(list(srcList), mover.getId());
            if (entry == null) return Outcome.REJECTED;
            PackSelectionModel.Entry pack = ListGeometry.packOf(entry);
            // Required packs stay enabled; they are skipped here rather than failing the whole
            // drop.
            if (result.list() == AVAILABLE && !pack.canUnselect()) continue;
            packs.add(pack);
        }
        if (packs.isEmpty()) return Outcome.REJECTED;
        // As in vanilla, a single incompatible pack asks before it is enabled.
        if (result.list() == SELECTED && packs.size() == 1 && !packs.get(0).getCompatibility().isCompatible()) {
            // For a SELECTED target no mover is skipped, so packs and movers line up and
            // movers.get(0) is the profile of packs.get(0).
            confirmIncompatible(packs.get(0), movers.get(0), result.modelGap());
            return Outcome.DEFERRED;
        }
        crossList(packs, movers, result.list(), result.modelGap());
        return Outcome.APPLIED;
    }

    private void crossList(List<PackSelectionModel.Entry> packs, List<Pack> moved, int targetList, int gap) {
        for (PackSelectionModel.Entry pack : packs) {
            if (targetList == SELECTED) pack.select(); else pack.unselect();
        }
        // Place the moved packs at the drop gap.
        List<Pack> profiles = profiles(targetList);
        List<Pack> before = new ArrayList<>(profiles);
        // select() has already placed the packs in the model. They are pulled out and reinserted
        // at the gap, and the lists are rebuilt only if that changed the order.
        profiles.removeAll(moved);
        profiles.addAll(Math.min(gap, profiles.size()), moved);
        if (!profiles.equals(before)) refreshLists();
        organizer().dragit$refreshEnabledProfiles();
        // The selection follows only a multi-selection move; a single drag leaves no multi state
        // to carry over.
        if (!multi.isEmpty()) followToList(moved, targetList);
    }

    private void confirmIncompatible(PackSelectionModel.Entry pack, Pack profile, int gap) {
        Minecraft client = Minecraft.getInstance();
        Component message = pack.getCompatibility().getConfirmation();
        GuiCompat.setScreen(client, new ConfirmScreen(confirmed -> {
            // The pack screen is restored before the move, so the lists and model read below
            // belong to it again. Declining changes nothing.
            GuiCompat.setScreen(client, screen);
            if (confirmed) {
                crossList(List.of(pack), List.of(profile), SELECTED, gap);
                ListGeometry.clampScroll(list(AVAILABLE));
                ListGeometry.clampScroll(list(SELECTED));
            }
        }, Component.translatable("pack.incompatible.confirm.title"), message));
    }
}
