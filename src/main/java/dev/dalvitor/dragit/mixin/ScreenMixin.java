/*
 * Hooks the base screen class but acts only on pack selection screens. Each frame's render
 * extraction is bracketed by the controller's beginFrame and endFrame, so row draws happen between
 * them. Key presses reach the controller first: Escape goes to onEscape and other keys to onKey,
 * and when either returns true the press is reported handled and the screen's own key handling is
 * skipped.
 */
package dev.dalvitor.dragit.mixin;

import dev.dalvitor.dragit.drag.DragController;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class ScreenMixin {

	/**
	 * HEAD runs before any list or row is drawn this frame.
	 */
	@Inject(method = "extractRenderState", at = @At("HEAD"))
	private void dragit$beforeRender(GuiGraphicsExtractor context, int mouseX, int mouseY, float frameTime, CallbackInfo ci) {
		if ((Object) this instanceof PackSelectionScreen screen) DragController.of(screen).beginFrame();
	}

	/**
	 * TAIL runs after every row, so endFrame draws over the finished screen and gets the frame
	 * time.
	 */
	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void dragit$afterRender(GuiGraphicsExtractor context, int mouseX, int mouseY, float frameTime, CallbackInfo ci) {
		if ((Object) this instanceof PackSelectionScreen screen)
			DragController.of(screen).endFrame(context, frameTime);
	}

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void dragit$onKey(KeyEvent keyInfo, CallbackInfoReturnable<Boolean> cir) {
		dragit$handleKey(keyInfo.key(), keyInfo.modifiers(), cir);
	}

	@Unique
	private void dragit$handleKey(int keyCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		if ((Object) this instanceof PackSelectionScreen screen) {
			DragController controller = DragController.of(screen);
			// Setting a return value on this cancellable callback also cancels the method, e.g.
			// Escape during a drag can be kept from closing the screen.
			if (keyCode == GLFW.GLFW_KEY_ESCAPE ? controller.onEscape() : controller.onKey(keyCode, modifiers))
				cir.setReturnValue(true);
		}
	}
}
