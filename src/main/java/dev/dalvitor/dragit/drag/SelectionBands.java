package dev.dalvitor.dragit.drag;

import dev.dalvitor.dragit.DragItSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Animation state for the continuous multi-selection highlight boxes (pure logic). */
final class SelectionBands {
	/** Positions are in row units (row i spans [i, i+1]); alpha is overall visibility. */
	static final class Band {
		/** First and last pack of the run this box is anchored to. */
		String topPack, bottomPack;
		/**
		 * The offsets are displacements in rows from the anchor rows and always spring back to 0,
		 * which slides the box onto its run; fade springs toward 1 or 0 and becomes alpha.
		 */
		final Spring topOffset = new Spring(), bottomOffset = new Spring(), fade = new Spring();
		/** Packs this box tracks; rewritten on every anchor. */
		Set<String> members = Set.of();
		double top, bottom, alpha;
		/** Whether this band carries a run of the current selection. */
		boolean live;
	}

	/** The piece of a band inside one row: its pixel span and whether each side is a real edge. */
	record Slice(int y0, int y1, boolean topEdge, boolean bottomEdge) {}

	/** The piece of {@code band} inside grid row {@code row}, or null if there is none. */
	static Slice slice(Band band, int row, int rowTop, int pitch) {
		// Clip the band to this row's span [row, row + 1]. For example, a band spanning 2.25 to 4
		// gives 2.25 to 3 in row 2.
		double vt = Math.max(band.top, row), vb = Math.min(band.bottom, row + 1);
		// A zero-height piece passes this check on purpose and is handled as sub-pixel below.
		if (vb < vt) return null;
		// A side on a whole-row boundary counts in exactly one row: top belongs to the row it
		// starts, bottom to the row it ends.
		boolean topEdge = band.top >= row && band.top < row + 1;
		boolean bottomEdge = band.bottom > row && band.bottom <= row + 1;
		// For example, with pitch 20 and vt 0.25 rows into the row, y0 = rowTop + 5.
		int y0 = rowTop + (int) Math.round((vt - row) * pitch);
		int y1 = rowTop + (int) Math.round((vb - row) * pitch);
		if (y1 <= y0) {                    // sub-pixel piece: keep any edge 1px
			if (!topEdge && !bottomEdge) return null;
			// Keeps the 1px line inside this row.
			y0 = Math.min(y0, rowTop + pitch - 1);
			y1 = y0 + 1;
		}
		return new Slice(y0, y1, topEdge, bottomEdge);
	}

	private record Run(int start, int end) {}
	private record Match(Run run, Band band, int overlap) {}

	private final List<List<Band>> bands = List.of(new ArrayList<>(), new ArrayList<>());
	private final boolean single;

	/** The boxes of one column. */
	List<Band> bands(int column) {
		return bands.get(column);
	}

	SelectionBands(boolean single) {
		this.single = single;
	}

	/** Reconcile the boxes of one column with a fresh selection. */
	void update(int column, List<String> allPacks, Set<String> selected,
			boolean edited, String seedPack, double dt) {
		List<Band> col = bands.get(column);
		// Nothing selected and nothing left fading, so there is no work.
		if (selected.isEmpty() && col.isEmpty()) return;

		Map<String, Integer> index = new HashMap<>();
		for (int i = 0; i < allPacks.size(); i++) index.put(allPacks.get(i), i);
		// Bands whose anchor pack left this column vanish at once, without fading.
		col.removeIf(b -> !resolve(b, index));

		List<Run> runs = runs(allPacks, selected);
		List<Match> matches = new ArrayList<>();
		for (Run run : runs)
			for (Band b : col) {
				int ov = overlap(b, run, index);
				if (ov > 0) matches.add(new Match(run, b, ov));
			}
		// Greedy matching: the largest overlaps claim first, so each run keeps the band sharing
		// most of its packs. List.sort is stable, so ties keep run-then-band order.
		matches.sort((a, b) -> Integer.compare(b.overlap, a.overlap));
		Map<Run, Band> owner = new HashMap<>();
		Set<Band> carried = new HashSet<>(); // each band follows at most one run
		for (Match m : matches)
			if (!owner.containsKey(m.run) && carried.add(m.band)) owner.put(m.run, m.band);

		if (single) col.removeIf(b -> !carried.contains(b)); // single mode: drop boxes carrying no run

		List<Band> fresh = new ArrayList<>();
		for (Run run : runs)
			if (!owner.containsKey(run))
				fresh.add(spawn(run, allPacks, index, col, edited, seedPack, single));
		// Retarget only after spawning: spawn reads the old members through overlap, and anchor
		// rewrites them.
		for (Map.Entry<Run, Band> e : owner.entrySet())
			retarget(e.getValue(), e.getKey(), allPacks);
		// Only bands carrying a run count as live.
		for (Band b : col) b.live = carried.contains(b);
		// Fresh bands join after the live pass; spawn already marked them live.
		col.addAll(fresh);

		for (Band b : col) {
			b.topOffset.step(0, DragItSettings.SELECTION_EDGE_STIFFNESS, dt);
			b.bottomOffset.step(0, DragItSettings.SELECTION_EDGE_STIFFNESS, dt);
			// Re-resolve after stepping so top and bottom reflect this frame's offsets.
			resolve(b, index);
		}
		// A band stays visible while live, or while inside a run and not covered by another
		// live band; it is removed once faded out.
		List<Band> dead = new ArrayList<>();
		for (Band b : col) {
			boolean visible = b.live || (isInside(b, runs, index) && !isCovered(b, col));
			b.fade.step(visible ? 1 : 0, DragItSettings.SELECTION_FADE_STIFFNESS, dt);
			b.fade.clamp();
			b.alpha = b.fade.value;
			// Removed only once fully invisible; a band that becomes visible again before then
			// fades back in.
			if (!visible && b.alpha == 0) dead.add(b);
		}
		col.removeAll(dead);
	}

	/** Position a box from its anchor packs' current rows; false if either is gone. */
	private static boolean resolve(Band b, Map<String, Integer> index) {
		Integer topIdx = index.get(b.topPack), bottomIdx = index.get(b.bottomPack);
		if (topIdx == null || bottomIdx == null) return false;
		// Bottom is exclusive, so a one-row band at index 3 spans 3 to 4.
		b.top = topIdx + b.topOffset.value;
		b.bottom = bottomIdx + 1 + b.bottomOffset.value;
		return true;
	}

	/**
	 * Runs are half-open [start, end) of consecutive selected packs. The extra pass at i == size
	 * closes a trailing run. For example, selected rows 1, 2 and 4 give (1, 3) and (4, 5).
	 */
	private static List<Run> runs(List<String> allPacks, Set<String> selected) {
		List<Run> runs = new ArrayList<>();
		int start = -1;
		for (int i = 0; i <= allPacks.size(); i++) {
			boolean in = i < allPacks.size() && selected.contains(allPacks.get(i));
			if (in && start < 0) start = i;
			else if (!in && start >= 0) {
				runs.add(new Run(start, i));
				start = -1;
			}
		}
		return runs;
	}

	private static int overlap(Band b, Run run, Map<String, Integer> index) {
		int n = 0;
		for (String pack : b.members) {
			Integer i = index.get(pack);
			if (i != null && i >= run.start && i < run.end) n++;
		}
		return n;
	}

	/** Anchor a band to a run's first and last packs and record its members. */
	private static void anchor(Band band, Run run, List<String> allPacks) {
		band.topPack = allPacks.get(run.start);
		band.bottomPack = allPacks.get(run.end - 1);
		band.members = new HashSet<>(allPacks.subList(run.start, run.end));
	}

	/** Retarget a surviving box to a run, keeping its current position as spring offsets. */
	private static void retarget(Band band, Run run, List<String> allPacks) {
		double top = band.top, bottom = band.bottom; // freeze where it stands now
		anchor(band, run, allPacks);
		// These offsets make resolve give back the frozen top and bottom, so the box does not
		// jump; it springs from there.
		band.topOffset.value = top - run.start;
		band.bottomOffset.value = bottom - run.end;
	}

	private static Band spawn(Run run, List<String> allPacks, Map<String, Integer> index,
			List<Band> col, boolean edited, String seedPack, boolean single) {
		Band best = null; // existing band overlapping the run the most
		int bestOv = 0;
		for (Band b : col) {
			int ov = overlap(b, run, index);
			if (ov > bestOv) {
				best = b;
				bestOv = ov;
			}
		}
		Band band = new Band();
		double top, bottom, alpha;
		// Requires real positional overlap, not only shared members.
		if (best != null && Math.min(best.bottom, run.end) > Math.max(best.top, run.start)) {
			// Start from the part of that band lying in the run, inheriting its velocities and alpha.
			top = Math.max(best.top, run.start);
			bottom = Math.min(best.bottom, run.end);
			alpha = best.alpha;
			// Velocity is inherited only for a side that stays an edge of the new band.
			if (best.top >= run.start) band.topOffset.velocity = best.topOffset.velocity;
			if (best.bottom <= run.end) band.bottomOffset.velocity = best.bottomOffset.velocity;
			band.fade.velocity = best.fade.velocity;
		} else if (single) {
			top = run.start;
			bottom = run.end;
			alpha = 0;                           // fade in
		} else if (!edited) {
			top = run.start;
			bottom = run.end;
			alpha = 1;                           // show at once
		} else {
			Integer seed = seedPack == null ? null : index.get(seedPack);
			if (seed != null && seed >= run.start && seed < run.end) {
				top = seed;
				bottom = seed + 1;
			} else if (run.end - run.start == 1) {
				// A zero-height band at the row's centre that grows outward.
				top = bottom = run.start + 0.5;
			} else {
				top = run.start;
				bottom = run.start + 1;
			}
			alpha = 0;
		}
		anchor(band, run, allPacks);
		band.topOffset.value = top - run.start;
		band.bottomOffset.value = bottom - run.end;
		band.fade.value = alpha;
		band.top = top;
		band.bottom = bottom;
		band.alpha = alpha;
		band.live = true;
		return band;
	}

	private static boolean isInside(Band b, List<Run> runs, Map<String, Integer> index) {
		// Inside only when every member lies in one single run.
		for (Run r : runs) if (overlap(b, r, index) == b.members.size()) return true;
		return false;
	}

	/** Another live band spans this one (within a small tolerance) with at least its alpha. */
	private static boolean isCovered(Band b, List<Band> col) {
		// Tolerances are 0.02 rows of position and 0.01 of alpha.
		for (Band other : col)
			if (other != b && other.live
					&& other.top <= b.top + 0.02 && other.bottom >= b.bottom - 0.02
					&& other.alpha >= b.alpha - 0.01) return true;
		return false;
	}

	static final class Spring {
		double value;
		double velocity;

		/** One spring step toward {@code target}; snaps to rest so the animation ends exact. */
		void step(double target, double stiffness, double dt) {
			double rel = value - target;
			// Exact critically damped solution over dt, (rel + v·dt)·e^(−k·dt). It stays stable
			// for any frame time.
			double v = velocity + stiffness * rel;
			double d = Math.exp(-stiffness * dt);
			value = target + (rel + v * dt) * d;
			velocity = (velocity - stiffness * v * dt) * d;
			// Rest only once both near the target and nearly stopped.
			if (Math.abs(value - target) < 0.01 && Math.abs(velocity) < 0.05) {
				value = target;
				velocity = 0;
			}
		}

		/** Keep the value within [0, 1], dropping velocity that points outward. */
		void clamp() {
			if (value < 0) {
				value = 0;
				velocity = Math.max(0, velocity);
			} else if (value > 1) {
				value = 1;
				velocity = Math.min(0, velocity);
			}
		}
	}
}
