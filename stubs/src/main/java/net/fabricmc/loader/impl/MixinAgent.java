/*
 * Stand-in for the loader's class loading: a Java agent that bootstraps the mixin library with
 * every mod's mixin configs for the client side, then hands each game class to the mixin
 * transformer as it loads. The start and the tests run with it (-javaagent).
 */
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (StandInLoader.Mod mod : StandInLoader.get().mods()) {
            mod.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (redefined != null || className == null || !(className.startsWith("net/minecraft/") || className.startsWith("com/mojang/"))) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    return StandInMixinService.transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM would load the class unchanged; a mixin that does not apply stops the game instead.
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
