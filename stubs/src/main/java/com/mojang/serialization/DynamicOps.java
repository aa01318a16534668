/* Stand-in for a serialization format: only marks which format a codec writes. */
package com.mojang.serialization;

public interface DynamicOps<T> {
}
