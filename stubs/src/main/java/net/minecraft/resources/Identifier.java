/* Stand-in for the game's resource id: a namespace and a path. */
package net.minecraft.resources;

import java.util.function.UnaryOperator;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Reads "namespace:path", or a bare path in the default namespace. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    public Identifier withPath(UnaryOperator<String> change) {
        return new Identifier(namespace, change.apply(path));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
