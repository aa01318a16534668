/*
 * Stand-in for the game's input keys. Keyboard key names come from the GLFW key constants
 * (GLFW_KEY_RIGHT_ALT is "key.keyboard.right.alt"); mouse buttons are "key.mouse.left",
 * "key.mouse.right", "key.mouse.middle", then "key.mouse.N".
 */
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;

    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new HashMap<>();

    static {
        // The constants are read from GLFW's class file: initialising GLFW would load its native library.
        try (var in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && !name.equals("GLFW_KEY_LAST") && value instanceof Integer code) {
                        KEYBOARD_NAMES.putIfAbsent(code,
                            "key.keyboard." + name.substring("GLFW_KEY_".length()).toLowerCase(Locale.ROOT).replace('_', '.'));
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {}

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            String name = this == MOUSE
                ? switch (value) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                }
                : KEYBOARD_NAMES.getOrDefault(value, "key.keyboard.unknown");
            return BY_NAME.computeIfAbsent(name, n -> new Key(n, this, value));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() { return name; }
        public Type getType() { return type; }
        public int getValue() { return value; }

        /** The lang file's text when it has the name, else the name's last part: "key.keyboard.right.alt" shows "Right Alt". */
        public Component getDisplayName() {
            if (Language.getInstance().has(name)) return Component.translatable(name);
            String[] parts = name.split("\\.");
            StringBuilder out = new StringBuilder();
            for (int i = 2; i < parts.length; i++) {
                if (out.length() > 0) out.append(' ');
                out.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT)).append(parts[i].substring(1));
            }
            return Component.literal(out.toString());
        }

        @Override
        public String toString() { return name; }
    }

    public static Key getKey(String name) {
        Key known = BY_NAME.get(name);
        if (known != null) return known;
        if (name.startsWith("key.mouse.")) {
            String rest = name.substring("key.mouse.".length());
            return switch (rest) {
                case "left" -> Type.MOUSE.getOrCreate(0);
                case "right" -> Type.MOUSE.getOrCreate(1);
                case "middle" -> Type.MOUSE.getOrCreate(2);
                default -> Type.MOUSE.getOrCreate(Integer.parseInt(rest) - 1);
            };
        }
        for (Map.Entry<Integer, String> e : KEYBOARD_NAMES.entrySet()) {
            if (e.getValue().equals(name)) return Type.KEYSYM.getOrCreate(e.getKey());
        }
        // A name that matches no key gives UNKNOWN in this stub, unlike the game's InputConstants,
        // which throws IllegalArgumentException.
        return UNKNOWN;
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }
}
