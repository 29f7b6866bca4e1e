/*
 * Runs before main: boots Mixin, adds each config listed under mixins in fabric.mod.json, enters
 * the default phase, starts MixinExtras, then weaves classes as they load.
 */
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the game's mod loader: a Java agent that reads {@code fabric.mod.json} from the
 * class path, registers the mixin configs it names with the Mixin library and MixinExtras, and
 * weaves each class as it loads.
 */
public final class LoaderAgent implements ClassFileTransformer {

    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "com/llamalad7/", "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/apache/", "standin/loader/"};

    private final IMixinTransformer transformer;

    private LoaderAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            JsonObject mod = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        }
        IMixinTransformer transformer = MixinService.INSTANCE.enterDefaultPhase();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new LoaderAgent(transformer));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Bootstrap-loader classes, redefinitions and unnamed classes pass through; returning null
        // keeps the original bytes.
        if (loader == null || redefined != null || name == null) return null;
        for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
        try {
            String dotted = name.replace('/', '.');
            byte[] woven = transformer.transformClassBytes(dotted, dotted, bytes);
            return woven == bytes ? null : woven;
        } catch (Throwable t) {
            // The JVM drops what a transformer throws: say it here, or the class stays unwoven silently.
            System.err.println("Weaving " + name + " failed:");
            t.printStackTrace();
            return null;
        }
    }
}
