/*
 * Lets an implementing object store and return the millisecond time it was added.
 */
package com.evmetia.foxxzsky;

public interface TimestampedGuiMessage {

    long foxxzsky$getAddedTimeMs();

    void foxxzsky$setAddedTimeMs(long addedTimeMs);
}
