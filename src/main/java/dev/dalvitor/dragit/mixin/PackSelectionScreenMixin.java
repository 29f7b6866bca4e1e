/*
 * Gives each pack selection screen its own drag controller, created on first request and reached
 * through the ControllerHolder interface. Layout changes are forwarded to it and closing the
 * screen resets it.
 */
package dev.dalvitor.dragit.mixin;

import dev.dalvitor.dragit.drag.ControllerHolder;
import dev.dalvitor.dragit.drag.DragController;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackSelectionScreen.class)
public abstract class PackSelectionScreenMixin extends Screen implements ControllerHolder {

	/**
	 * Null until the first call to dragit$getController.
	 */
	@Unique private DragController dragit$controller;

	protected PackSelectionScreenMixin(Component title) {
		super(title);
	}

	@Override
	public DragController dragit$getController() {
		// Creating on demand means every caller, including the hooks below, always receives a
		// controller.
		if (dragit$controller == null)
			dragit$controller = new DragController((PackSelectionScreen) (Object) this);
		return dragit$controller;
	}

	/**
	 * TAIL runs after the screen has repositioned its widgets, so the controller sees the new
	 * layout.
	 */
	@Inject(method = "repositionElements", at = @At("TAIL"))
	private void dragit$onLayout(CallbackInfo ci) {
		dragit$getController().onLayoutChanged();
	}

	/**
	 * HEAD resets drag state before the screen's own close work runs.
	 */
	@Inject(method = "onClose", at = @At("HEAD"))
	private void dragit$onClose(CallbackInfo ci) {
		dragit$getController().reset();
	}
}
