/*
 * Checks the mod's mixins by reading foxxzsky.mixins.json and each mixin's class bytes with ASM,
 * loading every target class in the ModSession JVM and asserting that the target implements each
 * interface the mixin adds. Targets come from the arrays of the @Mixin annotation, which are read
 * without loading the mixin class. A second test checks visible effects: the window title suffix,
 * and the TPS line moving down when a boss bar appears.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.network.chat.Component;

class MixinsTest extends ModSession {
    /** Loads every class each listed mixin targets; a mixin that does not apply stops the JVM. */
    @Test
    void everyListedMixinAppliesToItsTargets() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("foxxzsky.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        for (var name : config.getAsJsonArray("client")) {
            String mixin = pkg + "." + name.getAsString();
            for (String target : targetsOf(mixin)) {
                // Loading the class is what applies the mixins to it.
                Class<?> targetClass = Class.forName(target);
                for (String iface : interfacesOf(mixin, targetClass.isInterface())) {
                    assertTrue(Class.forName(iface).isAssignableFrom(targetClass), mixin + " on " + target);
                }
            }
        }
    }

    @Test
    void windowTitleCarriesTheSuffixAndTheTopCentreStatsMoveBelowABossBar() {
        assertTrue(client.getWindow().getTitle().endsWith(" (FoxxzSky)"), client.getWindow().getTitle());

        ModConfig.setTpsHudEnabled(true);
        run("join", "key key.keyboard.escape");
        int y = tpsLineY();
        client.gui.getBossOverlay().add(UUID.randomUUID(), Component.literal("Dragon"));
        assertEquals(y + 18, tpsLineY());
    }

    private static int tpsLineY() {
        // The second space-separated field of a hud line is x,y, and the part after the comma is
        // y. A missing TPS line fails at orElseThrow.
        return run("hud").stream().filter(l -> l.endsWith(" TPS")).findFirst()
            .map(l -> Integer.parseInt(l.split(" ")[1].split(",")[1])).orElseThrow();
    }

    private static ClassReader read(String className) throws Exception {
        try (InputStream in = MixinsTest.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            // ClassReader reads the whole stream in its constructor, so the stream can be closed
            // once it returns.
            return new ClassReader(in);
        }
    }

    /** The interfaces the mixin adds: its own, and itself when it is an accessor interface on a class. */
    private static List<String> interfacesOf(String mixin, boolean targetIsInterface) throws Exception {
        ClassReader reader = read(mixin);
        List<String> out = new ArrayList<>();
        // A mixin that is itself an interface is merged into a class target, so that class must
        // implement it; on an interface target it is skipped.
        if ((reader.getAccess() & Opcodes.ACC_INTERFACE) != 0 && !targetIsInterface) out.add(mixin);
        // ASM gives internal names with slashes, and Class.forName needs dots.
        for (String i : reader.getInterfaces()) out.add(i.replace('/', '.'));
        return out;
    }

    private static List<String> targetsOf(String mixin) throws Exception {
        List<String> targets = new ArrayList<>();
        read(mixin).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                // Returning null skips every other annotation.
                if (!desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) {
                                // Class literals arrive as ASM Types, and string targets as names
                                // that may use slashes.
                                targets.add(value instanceof Type t ? t.getClassName() : ((String) value).replace('/', '.'));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        // A mixin with no target read fails here instead of passing with nothing checked.
        assertTrue(!targets.isEmpty(), mixin);
        return targets;
    }
}
