/*
 * Exposes the scroll area's protected scrollbarVisible method as a public call for mixin-side
 * code.
 */
package dev.dalvitor.dragit.mixin.accessor;

import net.minecraft.client.gui.components.AbstractScrollArea;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractScrollArea.class)
public interface AbstractScrollAreaAccessor {

	@Invoker("scrollbarVisible")
	boolean dragit$isScrollbarVisible();
}
