/*
 * Wraps each pack row's content draw so the drag controller can hide the row, shift it vertically,
 * and paint its selection boxes before the normal draw. dragit$begin returns a state code, and
 * dragit$end pops the pose only when begin pushed one, so every push has exactly one pop. The
 * hover flag passed to the normal draw can be forced false while the controller suppresses hover.
 */
package dev.dalvitor.dragit.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.dalvitor.dragit.drag.ControllerHolder;
import dev.dalvitor.dragit.drag.DragController;
import dev.dalvitor.dragit.drag.GuiCompat;
import dev.dalvitor.dragit.mixin.accessor.PackEntryAccessor;
import dev.dalvitor.dragit.mixin.accessor.TransferableSelectionListAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(TransferableSelectionList.PackEntry.class)
public abstract class PackEntryMixin {

	/** What to do around the vanilla row draw. */
	@Unique private static final int DRAW_PLAIN = 0, DRAW_SKIP = 1, DRAW_SHIFTED = 2;

	@WrapMethod(method = "extractContent")
	private void dragit$render(
		GuiGraphicsExtractor context,
		int mouseX,
		int mouseY,
		boolean hovered,
		float frameTime,
		Operation<Void> original
	) {
		var self = (TransferableSelectionList.PackEntry) (Object) this;
		var widget = ((PackEntryAccessor) this).dragit$getWidget();
		// The row index is looked up once and shared by the offset and both selection draws.
		int rowIndex = DragController.rowOf(widget, self);
		int state = dragit$begin(context, widget, rowIndex, self.getContentX(), self.getContentY(), self.getContentHeight());
		// A hidden row is not drawn at all.
		if (state == DRAW_SKIP) return;
		// The normal draw runs inside any translation pushed by dragit$begin, so the row moves
		// with its offset.
		original.call(context, mouseX, mouseY, dragit$hover(widget, hovered), frameTime);
		// Must follow the normal draw; ending earlier would pop the translation before the row is
		// painted.
		dragit$end(context, state);
	}

	/** Shift a moving row and draw its selection boxes; returns the draw state. */
	@Unique
	private int dragit$begin(GuiGraphicsExtractor context, TransferableSelectionList widget,
			int rowIndex, int contentX, int contentY, int contentHeight) {
		// While ghost copies of dragged rows are drawn they skip hiding, shifting and boxes.
		if (DragController.isDrawingGhost()) return DRAW_PLAIN; // drag proxies are not rows
		// Lists whose screen holds no controller are drawn unchanged.
		if (!(((TransferableSelectionListAccessor) widget).dragit$getScreen() instanceof ControllerHolder holder)) return DRAW_PLAIN;

		DragController controller = holder.dragit$getController();
		String id = ((TransferableSelectionList.PackEntry) (Object) this).getPackId();
		if (controller.isHidden(id)) return DRAW_SKIP;
		float dy = controller.offsetFor(widget, id, rowIndex);
		int state = DRAW_PLAIN;
		// A pose is pushed only for a nonzero offset, and the state records that so dragit$end
		// knows to pop.
		if (dy != 0f) {
			GuiCompat.push(context);
			GuiCompat.translate(context, 0f, dy);
			state = DRAW_SHIFTED;
		}

		// Boxes reach 2 pixels past the content on the left, top and bottom, e.g. contentY 40 and
		// height 32 give top 38 and bottom 74; they are drawn after the translation so they move
		// with the row.
		int left = contentX - 2, right = DragController.highlightRight(widget), top = contentY - 2, bottom = contentY + contentHeight + 2;
		controller.drawSingleSelection(context, widget, rowIndex, left, top, right, bottom);
		controller.drawMultiSelection(context, widget, rowIndex, left, top, right, bottom);
		return state;
	}

	@Unique
	private static void dragit$end(GuiGraphicsExtractor context, int state) {
		if (state == DRAW_SHIFTED) GuiCompat.pop(context);
	}

	@Unique
	private boolean dragit$hover(TransferableSelectionList widget, boolean hovered) {
		// An unhovered row stays unhovered, and ghost draws keep the game's hover.
		if (!hovered || DragController.isDrawingGhost()) return hovered;
		if (((TransferableSelectionListAccessor) widget).dragit$getScreen() instanceof ControllerHolder holder)
			return !holder.dragit$getController().suppressHover();
		return hovered;
	}
}
