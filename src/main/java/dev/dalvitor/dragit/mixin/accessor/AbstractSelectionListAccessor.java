/*
 * Reads the selection list's itemHeight field, the fixed height of each row, through a public
 * getter.
 */
package dev.dalvitor.dragit.mixin.accessor;

import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractSelectionList.class)
public interface AbstractSelectionListAccessor {

	@Accessor("itemHeight")
	int dragit$getItemHeight();
}
