/*
 * Gives code that holds only a pack list widget its owning screen, and calls the list's protected
 * method for the scrollbar's x position.
 */
package dev.dalvitor.dragit.mixin.accessor;

import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(TransferableSelectionList.class)
public interface TransferableSelectionListAccessor {

	@Accessor("screen")
	PackSelectionScreen dragit$getScreen();

	@Invoker("scrollBarX")
	int dragit$getScrollbarX();
}
