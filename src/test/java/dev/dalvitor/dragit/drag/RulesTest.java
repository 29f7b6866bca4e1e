/*
 * Tests the pieces the gestures rely on, each called directly: DropTarget.compute with hand-picked
 * pointer positions and refusal blocks, multi-selection behaviour when filtering hides members,
 * SelectionBands runs and row slices, and EntryAnimator offsets. Screen-based tests open the pack
 * screen through Session, run one frame, and then pass the screen's two list widgets and the
 * model's live lists to compute. The band and animator tests build their objects alone, using
 * plain string ids and fixed time steps.
 */
package dev.dalvitor.dragit.drag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalvitor.dragit.mixin.accessor.PackSelectionModelAccessor;
import dev.dalvitor.dragit.mixin.accessor.PackSelectionScreenAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.server.packs.repository.Pack;

import org.junit.jupiter.api.Test;

import standin.game.Session;

/** The rules the jobs rest on: drop targets, selection bands, the row animator, multi-selection pruning. */
class RulesTest {

    private final Session session = new Session(new PrintStream(new ByteArrayOutputStream()));
    /**
     * Index 0 is Available, 1 is Selected; set by open().
     */
    private TransferableSelectionList[] lists;
    /**
     * The model's live disabled and enabled lists, indexed like lists.
     */
    private List<Pack>[] profiles;

    @SuppressWarnings("unchecked")
    private void open(String... lines) throws InterruptedException {
        session.run(List.of(lines));
        // One frame runs before the lists are read.
        session.run(List.of("frames 1"));
        PackSelectionScreenAccessor screen = (PackSelectionScreenAccessor) session.minecraft().gui.screen();
        PackSelectionModelAccessor model = (PackSelectionModelAccessor) screen.dragit$getOrganizer();
        lists = new TransferableSelectionList[]{screen.dragit$getAvailableList(), screen.dragit$getSelectedList()};
        profiles = new List[]{model.dragit$getDisabledPacks(), model.dragit$getEnabledPacks()};
    }

    private Pack pack(String id) {
        // Searches both live lists; an unknown id fails the test, naming that id.
        for (List<Pack> list : profiles) for (Pack pack : list) if (pack.getId().equals(id)) return pack;
        throw new AssertionError(id);
    }

    /** Drops {@code id} alone from its column with the pointer at (x, y) and the card centred on it. */
    private DropTarget.Result drop(String id, double x, double y, DropTarget.Block... refusal) {
        Pack pack = pack(id);
        // The source column is whichever live list holds the pack.
        int src = profiles[0].contains(pack) ? 0 : 1;
        // Refusals apply only when exactly two are given, one per column; otherwise neither column
        // refuses.
        DropTarget.Block[] blocks = refusal.length == 2 ? refusal : new DropTarget.Block[]{DropTarget.Block.NONE, DropTarget.Block.NONE};
        // The pack alone is the carried group, and the pointer's y doubles as the card's centre.
        return DropTarget.compute(lists, profiles, pack, List.of(pack), src, x, y, y, blocks);
    }

    @Test
    void theGapRoundsToTheNearestRowBoundaryWithinTheColumnAndItsPadding() throws InterruptedException {
        open("pack s selected", "pack t selected", "pack a");
        // Row 0 spans 65 to 101, midpoint 83, so y 82 rounds to gap 0 and y 84 rounds to gap 1.
        assertEquals(0, drop("a", 450, 65 + 17).gap());
        assertEquals(1, drop("a", 450, 65 + 19).gap());
        // Below the last row the gap clamps to the row count, 2.
        assertEquals(2, drop("a", 450, 300).gap());
        // Selected ends at x 535; 14 units past that still counts as its padding, 15 does not.
        assertEquals(1, drop("a", 535 + 14, 100).list());
        assertEquals(DropTarget.Result.NONE, drop("a", 535 + 15, 100));
        // y 47 lies too far above the first row at 65.
        assertEquals(DropTarget.Result.NONE, drop("a", 450, 47));
    }

    @Test
    void aShownGapMapsToTheModelIndexOfAFilteredColumn() throws InterruptedException {
        open("pack a1 selected", "pack b selected", "pack a2 selected", "pack c selected", "pack a3", "press 320 32", "release", "type a");
        // With "a" in the search box Selected shows only a1 and a2; y 101 is shown gap 1 but model
        // index 2 in a1, b, a2, c, after the hidden b.
        DropTarget.Result between = drop("a3", 450, 101);
        assertEquals(List.of(1, 2), List.of(between.gap(), between.modelGap()));
        // After a2, shown gap 2 maps to model index 3, before the hidden c.
        DropTarget.Result after = drop("a3", 450, 200);
        assertEquals(List.of(2, 3), List.of(after.gap(), after.modelGap()));
    }

    @Test
    void fixedPacksBoundTheDropButEmptySpaceClamps() throws InterruptedException {
        open("pack t selected fixed", "pack a selected", "pack b selected", "pack v selected fixed bottom", "pack n");
        // Selected holds fixed t, a, b, then fixed-bottom v; a drop on t's top is refused as
        // PINNED and the gap clamps to 1, below t.
        DropTarget.Result above = drop("n", 450, 65);
        assertEquals(List.of(false, 1, 1), List.of(above.valid(), above.gap(), above.modelGap()));
        assertEquals(DropTarget.Block.PINNED, above.block());
        // y 204 is 5 above the bottom of v's row (173 to 209), so the gap clamps to 3, above v,
        // and is still refused.
        DropTarget.Result below = drop("n", 450, 65 + 36 * 4 - 5);
        assertEquals(List.of(false, 3, 3), List.of(below.valid(), below.gap(), below.modelGap()));
        // Empty space below v at y 250 is accepted at the same gap 3.
        DropTarget.Result empty = drop("n", 450, 250);
        assertEquals(List.of(true, 3, 3), List.of(empty.valid(), empty.gap(), empty.modelGap()));
        // n is the only row of its own column, so a drop there gives gap 0.
        assertEquals(List.of(true, 0), List.of(drop("n", 150, 250).valid(), drop("n", 150, 250).modelGap()));
    }

    @Test
    void aRefusedColumnShowsItsReasonAfterTheLastRow() throws InterruptedException {
        open("pack s selected", "pack t selected", "pack a");
        // With Selected refusing, the gap moves from the pointer's 0 to after the last row, 2.
        DropTarget.Result refused = drop("a", 450, 65, DropTarget.Block.NONE, DropTarget.Block.INCOMPATIBLE);
        assertEquals(List.of(false, 2, 2), List.of(refused.valid(), refused.gap(), refused.modelGap()));
        assertEquals(DropTarget.Block.INCOMPATIBLE, refused.block());
    }

    @Test
    void aMultiSelectionLosesMembersThatVanishFromTheColumns() throws InterruptedException {
        open("pack s selected", "pack a", "pack ab", "pack c");
        Screen screen = session.minecraft().gui.screen();
        // Ctrl-clicks mark a (row 0) and c (row 2).
        session.run(List.of("press 150 81 ctrl", "release", "press 150 153 ctrl", "release", "frames 1"));
        screen.setFocused(screen.widgets().get(0)); // the search box, as Tab would focus it
        // Typing a hides c from the filtered column; the backspace brings it back.
        session.run(List.of("type a", "frames 1", "key backspace", "frames 1"));
        screen.setFocused(null);
        // Space then moves only a, so c left the set while hidden.
        session.run(List.of("key space", "frames 1"));
        assertEquals(List.of("a", "s"), profiles[1].stream().map(Pack::getId).toList());
        assertEquals(List.of("ab", "c"), profiles[0].stream().map(Pack::getId).toList());
    }

    @Test
    void withoutAnAnchorOrAMovableGameSelectionShiftSelectsTheClickedRow() throws InterruptedException {
        open("pack f fixed", "pack a", "pack b", "pack s selected");
        // The plain click lands on the fixed f, so the shift-click on b (row 2) selects b alone
        // rather than a range.
        session.run(List.of("press 150 81", "release", "press 150 153 shift", "release", "key space", "frames 1"));
        assertEquals(List.of("b", "s"), profiles[1].stream().map(Pack::getId).toList());
    }

    @Test
    void bandsFollowRunsOfTheSelectionAndSliceIntoRows() {
        SelectionBands bands = new SelectionBands(false);
        List<String> packs = List.of("a", "b", "c", "d", "e");
        // Selecting b, c and e gives two runs, rows 1 to 3 and 4 to 5; the first band spans 1 to 3
        // at full alpha.
        bands.update(0, packs, Set.of("b", "c", "e"), false, null, 0.016);
        List<SelectionBands.Band> col = bands.bands(0);
        assertEquals(2, col.size());
        assertEquals(List.of(1.0, 3.0, 1.0), List.of(col.get(0).top, col.get(0).bottom, col.get(0).alpha));
        SelectionBands.Band first = col.get(0);
        // The same Band object is reused, and with the boolean true one 16 ms step moves it only
        // partway.
        bands.update(0, packs, Set.of("c", "d"), true, null, 0.016);
        assertSame(first, col.get(0));
        assertTrue(first.top > 1 && first.top < 2, "slides toward its new run");
        // Repeated updates with it false finish the slide to rows 2 to 4 and remove e's band.
        for (int i = 0; i < 100; i++) bands.update(0, packs, Set.of("c", "d"), false, null, 0.016);
        assertEquals(List.of(2.0, 4.0), List.of(first.top, first.bottom));
        assertEquals(1, col.size());

        SelectionBands.Band band = new SelectionBands.Band();
        band.top = 2.25;
        band.bottom = 4;
        // On row 2 at y 100 with height 20, the band starts 0.25 rows, 5 units, in, so the slice
        // runs 105 to 120 with only the top edge.
        assertEquals(new SelectionBands.Slice(105, 120, true, false), SelectionBands.slice(band, 2, 100, 20));
        // Row 3 is fully covered and holds the bottom edge at 4.
        assertEquals(new SelectionBands.Slice(100, 120, false, true), SelectionBands.slice(band, 3, 100, 20));
        // Row 4 starts where the band ends, so it gets no slice.
        assertNull(SelectionBands.slice(band, 4, 100, 20));
        band.top = band.bottom = 1.5;
        // A zero-height band at 1.5 still gives a 1-unit slice at its midpoint, y 10, with both
        // edges.
        assertEquals(new SelectionBands.Slice(10, 11, true, true), SelectionBands.slice(band, 1, 0, 20));

        // With true passed to the constructor, a new selection moves the one band to e instead of
        // adding a second band.
        SelectionBands frames = new SelectionBands(true);
        frames.update(0, packs, Set.of("a"), true, null, 0.016);
        frames.update(0, packs, Set.of("e"), true, null, 0.016);
        assertEquals(1, frames.bands(0).size());
        assertEquals("e", frames.bands(0).get(0).topPack);
    }

    @Test
    void rowsStartAtTheirSlotThenGlideAndSnap() {
        EntryAnimator animator = new EntryAnimator();
        // b is first seen at slot 2, so drawn at index 1 it sits one row, 36 units, lower.
        animator.update(0, List.of("a", "b"), new int[]{0, 2}, 36, 0.016);
        assertEquals(36, animator.offset(0, "b", 1, 36));
        // Moving its slot to 1 starts a glide that one 16 ms step leaves partway.
        animator.update(0, List.of("a", "b"), new int[]{0, 1}, 36, 0.016);
        float gliding = animator.offset(0, "b", 1, 36);
        assertTrue(gliding > 0 && gliding < 36);
        assertTrue(animator.isMoving(0, List.of("a", "b"), 36));
        // A 5-second step completes the glide.
        animator.update(0, List.of("a", "b"), new int[]{0, 1}, 36, 5);
        assertFalse(animator.isMoving(0, List.of("a", "b"), 36));
        // A snapped row has no offset, and neither has an id never seen.
        animator.snap(1, "c", 3, 36);
        assertEquals(0, animator.offset(1, "c", 3, 36));
        assertEquals(0, animator.offset(1, "unknown", 3, 36));
    }
}
