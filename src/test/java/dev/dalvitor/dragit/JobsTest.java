/*
 * Drives the pack screen end to end with scripted input, then checks column order, the game's own
 * row selection, the repository's saved order and what the last frame drew. Each test declares
 * packs with "pack" lines carrying flags such as selected, required, fixed, bottom, too-old or
 * too-new, then plays presses, moves, keys and frames through one shared Session. The helpers read
 * columns through the screen and model accessors. Frame checks match fills by RGB alone, so each
 * colour used here means one drawn part: red for a refused drop, 0x1F3550 for the multi-selection
 * fill, 0x1B1B1B for the carried card's backdrop, 0x55AAFF for the gap placeholder.
 */
package dev.dalvitor.dragit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalvitor.dragit.mixin.accessor.PackSelectionModelAccessor;
import dev.dalvitor.dragit.mixin.accessor.PackSelectionScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.junit.jupiter.api.Test;

import standin.game.Session;

/**
 * The jobs of the mod, each started as a player does: mouse and keys through the stand-in game's
 * mouse handler and screen, frames through the screen. Window 640x360 GUI units: Available spans
 * x 105-305, Selected 335-535; row k's content starts at y 65 + 36k (centre 81 + 36k).
 */
class JobsTest {

    /**
     * The session's console output goes into a buffer nobody reads, so only assertions report.
     */
    private final Session session = new Session(new PrintStream(new ByteArrayOutputStream()));

    private void run(String... lines) throws InterruptedException {
        session.run(List.of(lines));
    }

    /** A press on a row centre, a drag to (x, y), frames on the way, and the release there. */
    private void drag(int fromX, int fromY, int x, int y) throws InterruptedException {
        // The first move nudges 10 units along the pressed row, and two frames pass before the
        // long move; e.g. drag(150, 81, 450, 101) grabs Available row 0 and lets go on the
        // boundary between Selected rows 0 and 1.
        run("press " + fromX + " " + fromY, "move " + (fromX + 10) + " " + fromY, "frames 2", "move " + x + " " + y, "frames 3",
            "release " + x + " " + y, "frames 2");
    }

    private PackSelectionScreen screen() {
        return (PackSelectionScreen) session.minecraft().gui.screen();
    }

    private TransferableSelectionList list(int column) {
        PackSelectionScreenAccessor screen = (PackSelectionScreenAccessor) screen();
        // Column 0 is Available; any other number gives Selected.
        return column == 0 ? screen.dragit$getAvailableList() : screen.dragit$getSelectedList();
    }

    private List<String> column(int column) {
        // Only pack rows count, in drawn order, so any other kind of entry in the list is skipped.
        return list(column).children().stream().filter(TransferableSelectionList.PackEntry.class::isInstance)
            .map(e -> ((TransferableSelectionList.PackEntry) e).getPackId()).toList();
    }

    private String selected(int column) {
        // Null when nothing is selected or when the selection is not a pack row.
        return list(column).getSelected() instanceof TransferableSelectionList.PackEntry row ? row.getPackId() : null;
    }

    private List<GuiGraphicsExtractor.Fill> fills(int rgb) {
        // Alpha is masked off, so a colour matches at any transparency; only fills recorded for
        // the latest frame are searched.
        return session.frame().fills.stream().filter(f -> (f.color() & 0xFFFFFF) == rgb).toList();
    }

    /** Packs of a column covered by the multi-selection fill in the last frame. */
    private List<String> boxed(int column) {
        List<String> out = new ArrayList<>();
        int left = list(column).getX();
        // A fill inside the column's x range maps to one row: fills start 2 above the row content,
        // so y0 63 gives row 0 and y0 135 gives row 2 through (y0 - 63) / 36. A band covering
        // several rows must therefore arrive as one fill per row.
        for (GuiGraphicsExtractor.Fill f : fills(0x1F3550))
            if (f.x0() >= left && f.x1() <= list(column).getRight()) out.add(column(column).get((f.y0() - 63) / 36));
        return out;
    }

    @Test
    void dragIntoSelectedEnablesAtTheGapAndTheRepositoryKeepsIt() throws InterruptedException {
        run("pack a selected", "pack b selected", "pack c", "pack d");
        // Selected holds a then b; releasing at y 101, the boundary between them, puts c in
        // between.
        drag(150, 81, 450, 101);
        assertEquals(List.of("a", "c", "b"), column(1));
        assertEquals(List.of("d"), column(0));
        // The order must survive closing the screen, so it is checked in the repository rather
        // than in the model.
        run("key escape");
        assertNull(session.minecraft().gui.screen());
        assertEquals(List.of("a", "c", "b"), session.repository().getSelectedIds());
    }

    @Test
    void dragIntoAvailableDisablesAtTheGapButARequiredPackIsRefused() throws InterruptedException {
        run("pack r selected required", "pack b selected", "pack c", "pack d");
        // Selected row 1 (centre 117) is b; y 101 in Available falls between c and d.
        drag(450, 117, 150, 101);
        assertEquals(List.of("c", "b", "d"), column(0));
        // The required r is carried into Available, and the check runs before release so the red
        // indicator is seen mid-carry.
        run("press 450 81", "move 460 81", "frames 2", "move 150 101", "frames 10");
        assertTrue(fills(0xE05555).size() > 0, "red indicator");
        // After release r stays enabled, and 30 frames pass before the indicator is checked as
        // gone.
        run("release 150 101", "frames 30");
        assertEquals(List.of("r"), column(1));
        assertTrue(fills(0xE05555).isEmpty());
    }

    @Test
    void dragWithinAColumnReordersAndDroppingInPlaceChangesNothing() throws InterruptedException {
        run("pack a selected", "pack b selected", "pack c selected");
        // a is grabbed from row 0 and released at y 137, two rows down, so it lands after c.
        drag(450, 81, 450, 137);
        assertEquals(List.of("b", "c", "a"), column(1));
        assertEquals(List.of("b", "c", "a"), session.repository().getSelectedIds());
        // b, now row 0, is released at y 65, its own row's top, so the order stays as it was.
        drag(450, 81, 450, 65);
        assertEquals(List.of("b", "c", "a"), column(1));
    }

    @Test
    void anIncompatiblePackAsksFirstAndStaysBehindInAGroup() throws InterruptedException {
        run("pack s selected", "pack x too-old", "pack y too-new", "pack z too-old", "pack c");
        // x is too old, so dropping it at the top of Selected opens a confirmation instead of
        // moving it.
        drag(150, 81, 450, 65);
        assertInstanceOf(ConfirmScreen.class, session.minecraft().gui.screen());
        // The left button at (200, 166) confirms, and x is enabled at the top, above s.
        run("press 200 166", "release 200 166");
        assertEquals(List.of("x", "s"), column(1));
        drag(150, 81, 450, 65);
        // The right button at (400, 166) declines, so y stays in Available.
        run("press 400 166", "release 400 166");
        assertEquals(List.of("y", "z", "c"), column(0));
        // Ctrl-clicks group y (row 0) with c (row 2); carrying c moves only the compatible c, and
        // no dialog is left open, since column() would fail to cast a ConfirmScreen.
        run("press 150 81 ctrl", "release", "press 150 153 ctrl", "release");
        drag(150, 153, 450, 65);
        assertEquals(List.of("y", "z"), column(0));
        assertEquals(List.of("c", "x", "s"), column(1));
        // A group of y and z, both incompatible, moves nothing.
        run("press 150 81 ctrl", "release", "press 150 117 ctrl", "release");
        drag(150, 117, 450, 65);
        assertEquals(List.of("y", "z"), column(0));
    }

    @Test
    void fixedPacksCantBeGrabbedOrPassedButEmptySpaceClamps() throws InterruptedException {
        // v is required, fixed and bottom, and sits as Selected row 2 (centre 153).
        run("pack a selected", "pack b selected", "pack v selected required fixed bottom");
        // Dragging v moves nothing, yet the press still makes v the game's selected row.
        run("press 450 153", "move 450 120", "frames 3", "release 450 120", "frames 1");
        assertEquals(List.of("a", "b", "v"), column(1));
        assertEquals("v", selected(1));
        // Carrying a to y 125, beside the fixed v, shows the red bar, and the release there is
        // refused.
        run("press 450 81", "move 450 90", "frames 2", "move 450 125", "frames 3");
        assertTrue(fills(0xE05555).size() > 0, "pinned bar");
        run("release 450 125", "frames 2");
        assertEquals(List.of("a", "b", "v"), column(1));
        // At y 250, below every row, the drop clamps to the last gap above v.
        drag(450, 81, 450, 250);
        assertEquals(List.of("b", "a", "v"), column(1));
    }

    @Test
    void modifierClicksBuildASelectionInOneColumn() throws InterruptedException {
        // Available rows: a 81, b 117, fixed f 153, c 189, d 225.
        run("pack s selected", "pack t selected", "pack a", "pack b", "pack f fixed", "pack c", "pack d");
        // A click on a, then a shift-click on c, marks the run a to c but leaves out the fixed f.
        run("press 150 81", "release", "press 150 189 shift", "release", "frames 20");
        assertEquals(List.of("a", "b", "c"), boxed(0));
        // Ctrl toggles b out of the set.
        run("press 150 117 ctrl", "release", "frames 20");
        assertEquals(List.of("a", "c"), boxed(0));
        // Ctrl+shift on d adds a run up to d without clearing the set, skipping f again.
        run("press 150 225 ctrl shift", "release", "frames 20");
        assertEquals(List.of("a", "b", "c", "d"), boxed(0));
        // A ctrl-click in Selected starts a set there and empties the Available one, so a set
        // stays within one column.
        run("press 450 81 ctrl", "release", "frames 20");
        assertEquals(List.of("s"), boxed(1));
        assertEquals(List.of(), boxed(0));
        // Ctrl+A takes every row of the column under the pointer, here Selected.
        run("move 450 200", "key a ctrl", "frames 20");
        assertEquals(List.of("s", "t"), boxed(1));
        // A plain click clears the set, leaving only the game's own selection on a.
        run("press 150 81", "release", "frames 20");
        assertEquals(List.of(), boxed(1));
        assertEquals("a", selected(0));
    }

    @Test
    void spaceEnterAndAnArrowMoveTheSelection() throws InterruptedException {
        run("pack s selected", "pack r selected required", "pack a", "pack b", "pack c");
        // Space moves the ctrl-clicked a and c, in their order, to the top of Selected, and they
        // stay marked there.
        run("press 150 81 ctrl", "release", "press 150 153 ctrl", "release", "key space", "frames 20");
        assertEquals(List.of("a", "c", "s", "r"), column(1));
        assertEquals(List.of("a", "c"), boxed(1));
        // Enter sends the set back to the end of Available, after b.
        run("key enter", "frames 20");
        assertEquals(List.of("b", "a", "c"), column(0));
        assertEquals(List.of("s", "r"), column(1));
        assertEquals(List.of("a", "c"), boxed(0));
        // A press at x 120 on row a, the spot where a plain press moves one row (see
        // plainClicksAndKeysStayTheGames), moves the whole set back.
        run("press 120 117", "release", "frames 1");
        assertEquals(List.of("a", "c", "s", "r"), column(1));
    }

    @Test
    void draggingAMemberCarriesTheWholeSelection() throws InterruptedException {
        run("pack s selected", "pack t selected", "pack a", "pack b", "pack c");
        run("press 150 81 ctrl", "release", "press 150 153 ctrl", "release");
        // Pressing c, a member of the set, carries both: the badge shows the count 2.
        run("press 150 153", "move 160 153", "frames 2", "move 450 101", "frames 5");
        assertTrue(session.frame().texts.stream().anyMatch(t -> t.text().equals("2")), "count badge");
        // Released between s and t, a and c arrive together in their original order, and b stays
        // behind.
        run("release 450 101", "frames 2");
        assertEquals(List.of("s", "a", "c", "t"), column(1));
        assertEquals(List.of("b"), column(0));
    }

    @Test
    void escapeCancelsAndAnUnseenReleaseEndsTheGesture() throws InterruptedException {
        run("pack s selected", "pack a", "pack b");
        // Escape mid-carry ends the carry but leaves the screen open.
        run("press 150 81", "move 160 81", "frames 2", "move 450 65", "frames 3", "key escape", "frames 30");
        assertTrue(screen() != null);
        // The later release finds no carry, so nothing moves.
        run("release 450 65", "frames 2");
        assertEquals(List.of("a", "b"), column(0));
        // A press, escape and release on the same row leaves no Available row selected.
        run("press 150 81", "key escape", "release 150 81", "frames 1");
        assertNull(selected(0));
        // The release is not delivered to the screen, yet the carry still ends and drops a at the
        // top of Selected.
        run("press 150 81", "move 160 81", "frames 2", "move 450 65", "frames 2", "release unseen", "frames 2");
        assertEquals(List.of("a", "s"), column(1));
        // After a bare press, the unseen release leaves b, now Available row 0, selected.
        run("press 150 81", "release unseen", "frames 2");
        assertEquals("b", selected(0));
    }

    @Test
    void plainClicksAndKeysStayTheGames() throws InterruptedException {
        run("pack s selected", "pack a", "pack b", "pack c");
        // A plain click selects b as the game would.
        run("press 150 117", "release", "frames 2");
        assertEquals("b", selected(0));
        // A press at x 120 on row a moves it to Selected, as the game does, and leaves neither
        // column with a selection.
        run("press 120 81", "release", "frames 2");
        assertEquals(List.of("a", "s"), column(1));
        assertNull(selected(0));
        assertNull(selected(1));
        // With one plainly selected row, space moves just that row.
        run("press 150 81", "release", "key space", "frames 2");
        assertEquals(List.of("b", "a", "s"), column(1));
        // Enter sends the selected b back to the end of Available.
        run("press 450 81", "release", "key enter", "frames 2");
        assertEquals(List.of("c", "b"), column(0));
        // (320, 32) is the search box: the typed c filters Available, and space and ctrl+A go to
        // the box instead of moving rows.
        run("press 320 32", "release", "type c", "key space", "key a ctrl");
        assertEquals(List.of("c"), column(0));
        // One backspace restores both rows, so the filter text is cleared in a single stroke.
        run("key backspace");
        assertEquals(List.of("c", "b"), column(0));
    }

    @Test
    void carryingNearAnEdgeScrollsTheColumn() throws InterruptedException {
        // Twelve available packs, p0 to p11, make the column overflow.
        run(Stream.iterate(0, i -> i + 1).limit(12).map(i -> "pack p" + i).toArray(String[]::new));
        // Holding the carried card at y 310, near the bottom of the 360-unit window, scrolls the
        // column down within 20 frames.
        run("press 150 81", "move 160 81", "frames 2", "move 150 310", "frames 20");
        assertTrue(list(0).scrollAmount() > 0);
        // At y 60, above the first row's top at 65, 40 frames scroll it back to 0.
        run("move 150 60", "frames 40");
        assertEquals(0, list(0).scrollAmount());
    }

    @Test
    void aCarriedCardIsDrawnOverAnOpenGap() throws InterruptedException {
        run("pack s selected", "pack t selected", "pack a", "pack b");
        // Selecting a draws the white selection frame and, with the pointer still over it, the
        // grey hover.
        run("press 150 81", "release", "frames 10");
        assertTrue(fills(0xFFFFFF).size() > 0 && fills(0x909090).size() > 0, "selection frame and hover");
        run("press 150 81", "move 160 81", "frames 2", "move 450 101", "frames 30");
        assertTrue(fills(0x909090).isEmpty(), "no hover while carried");
        assertTrue(fills(0x1B1B1B).size() > 0, "card backdrop");
        // The placeholder starts at y 99, 2 above the boundary at 101 between s and t.
        assertTrue(fills(0x55AAFF).stream().anyMatch(f -> f.y0() == 99), "placeholder at the gap");
        // t's text, normally at 102 on row 1, is drawn at 138, one row lower, to open the gap.
        assertTrue(session.frame().texts.stream().anyMatch(t -> t.text().equals("t") && t.y() == 138), "neighbour slid down");
        // a's text at 66, its own row's place, is not drawn while it is carried.
        assertTrue(session.frame().texts.stream().noneMatch(t -> t.text().equals("a") && t.y() == 66), "row hidden");
    }

    @Test
    void aResizeOrAFailureEndsTheGestureAndTheScreenKeepsWorking() throws InterruptedException {
        run("pack s selected", "pack a", "pack b");
        // Resizing mid-carry ends the carry, so the release after it drops nothing.
        run("press 150 81", "move 160 81", "frames 2", "move 450 65", "frames 2", "resize 1280 760", "release 450 65", "frames 2");
        assertEquals(List.of("a", "b"), column(0));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The model's live enabled list is held so that a null entry can be slipped in to make
        // drops fail.
        List<?> enabled = ((PackSelectionModelAccessor) ((PackSelectionScreenAccessor) screen()).dragit$getOrganizer()).dragit$getEnabledPacks();
        try {
            // Errors printed while the null is present are captured in log.
            System.setErr(new PrintStream(log, true));
            enabled.add(null);
            // This full carry into Selected fails and logs once.
            run("press 150 81", "move 160 81", "frames 2", "move 450 65", "frames 2", "release 450 65", "frames 2");
            // A press, nudge and release within one row must not log a second failure.
            run("press 150 117", "move 160 117", "frames 2", "release", "frames 2");
        } finally {
            System.setErr(err);
            enabled.remove(null);
        }
        // Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one is
        // the number of matches.
        assertEquals(1, log.toString().split("Drag & drop failed", -1).length - 1);
        // With the null removed, the same drag works again.
        drag(150, 81, 450, 65);
        assertEquals(List.of("a", "s"), column(1));
        // The first escape ends the fresh carry; only the second closes the screen.
        run("press 150 81", "move 160 81", "frames 2", "key escape");
        run("key escape");
        assertNull(session.minecraft().gui.screen());
    }
}
