/*
 * Suppresses the standard selection highlight of a list, but only for pack lists whose screen
 * holds a drag controller, because their rows get selection boxes drawn by that controller
 * instead.
 */
package dev.dalvitor.dragit.mixin;

import dev.dalvitor.dragit.drag.ControllerHolder;
import dev.dalvitor.dragit.mixin.accessor.TransferableSelectionListAccessor;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSelectionList.class)
public abstract class TransferableSelectionListMixin {

	/**
	 * Cancelling at HEAD skips the whole highlight draw for those lists.
	 */
	@Inject(method = "extractSelection", at = @At("HEAD"), cancellable = true)
	private void dragit$skipVanillaHighlight(CallbackInfo ci) {
		// Only the pack lists have a controller; everything else keeps its vanilla highlight.
		if ((Object) this instanceof TransferableSelectionList list
			&& ((TransferableSelectionListAccessor) list).dragit$getScreen() instanceof ControllerHolder)
			ci.cancel();
	}
}
