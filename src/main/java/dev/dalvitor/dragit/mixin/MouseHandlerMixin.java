/*
 * Intercepts mouse button events before the game's own handler runs. When a pack selection screen
 * is open, no overlay is shown and the event belongs to the game window, the click goes to that
 * screen's drag controller in GUI-scaled coordinates. If the controller reports it consumed the
 * click, the normal handler is cancelled and the screen never sees it.
 */
package dev.dalvitor.dragit.mixin;

import com.mojang.blaze3d.platform.Window;

import dev.dalvitor.dragit.drag.DragController;
import dev.dalvitor.dragit.drag.GuiCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

	@Shadow @Final private Minecraft minecraft;
	@Shadow private double xpos;
	@Shadow private double ypos;

	/**
	 * Injecting at HEAD lets the controller act before the game does, and cancellable is what
	 * allows ci.cancel() to stop it.
	 */
	@Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
	private void dragit$onMouseButton(long window, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
		dragit$handle(window, buttonInfo.button(), action, buttonInfo.modifiers(), ci);
	}

	@Unique
	private void dragit$handle(long window, int button, int action, int modifiers, CallbackInfo ci) {
		if (!(GuiCompat.screen(minecraft) instanceof PackSelectionScreen screen)) return;
		if (GuiCompat.overlayShown(minecraft)) return; // no handling while an overlay is shown
		Window win = minecraft.getWindow();
		// Events from any other window handle are ignored.
		if (window != GuiCompat.handle(win)) return;

		// Raw cursor positions are in window pixels, so they are scaled to the GUI grid, e.g. xpos
		// 960 on a 1920-pixel-wide window with a GUI width of 480 gives 240.
		double mouseX = xpos * win.getGuiScaledWidth() / win.getScreenWidth();
		double mouseY = ypos * win.getGuiScaledHeight() / win.getScreenHeight();
		// A true result from the controller means the click was used for dragging or selection.
		if (DragController.of(screen).onMouseButton(mouseX, mouseY, button, GuiCompat.isPress(action), modifiers)) ci.cancel();
	}
}
