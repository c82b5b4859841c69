/*
 * Writes the model's root table into a FlatBufferBuilder: startModel, then any add calls, then
 * endModel. Strings and vectors such as name and entities must be built before startModel, because
 * nothing can be nested in an open table and only their offsets go in. Struct slots are written
 * inline instead.
 */
package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table of the ObjectBox model: eight field slots.
public final class Model extends Table {
    /**
     * Eight slots, 0 to 7; slot 6 (lastSequenceId) has no setter.
     */
    public static void startModel(FlatBufferBuilder builder) {
        builder.startTable(8);
    }

    /**
     * An unsigned int slot: the cast keeps only the low 32 bits.
     */
    public static void addModelVersion(FlatBufferBuilder builder, long modelVersion) {
        builder.addInt(0, (int) modelVersion, 0);
    }

    public static void addName(FlatBufferBuilder builder, int nameOffset) {
        builder.addOffset(1, nameOffset, 0);
    }

    public static void addVersion(FlatBufferBuilder builder, long version) {
        // addLong omits the field when it equals the 0 default, unless the builder forces
        // defaults.
        builder.addLong(2, version, 0L);
    }

    public static void addEntities(FlatBufferBuilder builder, int entitiesOffset) {
        builder.addOffset(3, entitiesOffset, 0);
    }

    public static void addLastEntityId(FlatBufferBuilder builder, int lastEntityIdOffset) {
        // The struct offset must equal the builder's current offset, so create the id struct
        // immediately before this call while the table is open.
        builder.addStruct(4, lastEntityIdOffset, 0);
    }

    public static void addLastIndexId(FlatBufferBuilder builder, int lastIndexIdOffset) {
        builder.addStruct(5, lastIndexIdOffset, 0);
    }

    public static void addLastRelationId(FlatBufferBuilder builder, int lastRelationIdOffset) {
        builder.addStruct(7, lastRelationIdOffset, 0);
    }

    public static int endModel(FlatBufferBuilder builder) {
        // Returns the table's offset for finish() or a parent. Every add call between start and
        // end lands in this table.
        return builder.endTable();
    }
}
