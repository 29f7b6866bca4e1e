package dev.dalvitor.dragit.mixin.accessor;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.server.packs.repository.Pack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PackSelectionModel.class)
public interface PackSelectionModelAccessor {

	/** The model's own live list of disabled packs, top row first. */
	@Accessor("unselected")
	List<Pack> dragit$getDisabledPacks();

	/** The model's own live list of enabled packs, top row first. */
	@Accessor("selected")
	List<Pack> dragit$getEnabledPacks();

	/** Rebuilds both lists from the model. */
	@Accessor("onListChanged")
	Consumer<PackSelectionModel.Entry> dragit$getUpdateCallback();

	/** Writes the enabled list to the pack repository. */
	@Invoker("updateRepoSelectedList")
	void dragit$refreshEnabledProfiles();
}
