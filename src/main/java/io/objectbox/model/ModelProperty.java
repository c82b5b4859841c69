/*
 * Writes one property table for an entity's properties vector, in the same start, add, end order.
 * Name, targetEntity, virtualTarget and nameSecondary are offsets of objects built before the
 * start call, and id and indexId are inline structs. Type is narrowed to short and the two
 * unsigned values to int.
 */
package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table of one property in the ObjectBox model: nine field slots.
public final class ModelProperty extends Table {
    /**
     * Nine slots, 0 to 8, each with its own setter.
     */
    public static void startModelProperty(FlatBufferBuilder builder) {
        builder.startTable(9);
    }

    public static void addId(FlatBufferBuilder builder, int idOffset) {
        builder.addStruct(0, idOffset, 0);
    }

    public static void addName(FlatBufferBuilder builder, int nameOffset) {
        builder.addOffset(1, nameOffset, 0);
    }

    public static void addType(FlatBufferBuilder builder, int type) {
        // Narrowed to short, so only the low 16 bits survive; for example, 70000 becomes 4464.
        builder.addShort(2, (short) type, 0);
    }

    /**
     * An unsigned int slot: only the low 32 bits are kept. For example, 4294967297 is stored as 1.
     */
    public static void addFlags(FlatBufferBuilder builder, long flags) {
        builder.addInt(3, (int) flags, 0);
    }

    public static void addIndexId(FlatBufferBuilder builder, int indexIdOffset) {
        // As with id, the index id struct must be written immediately before this call.
        builder.addStruct(4, indexIdOffset, 0);
    }

    public static void addTargetEntity(FlatBufferBuilder builder, int targetEntityOffset) {
        builder.addOffset(5, targetEntityOffset, 0);
    }

    public static void addVirtualTarget(FlatBufferBuilder builder, int virtualTargetOffset) {
        // An offset equal to the 0 default is not written, so an unset slot reads as absent.
        builder.addOffset(6, virtualTargetOffset, 0);
    }

    public static void addNameSecondary(FlatBufferBuilder builder, int nameSecondaryOffset) {
        builder.addOffset(7, nameSecondaryOffset, 0);
    }

    /**
     * An unsigned int slot like flags: the value is narrowed to int.
     */
    public static void addMaxIndexValueLength(FlatBufferBuilder builder, long maxIndexValueLength) {
        builder.addInt(8, (int) maxIndexValueLength, 0);
    }

    public static int endModelProperty(FlatBufferBuilder builder) {
        // Returns the offset to place in the entity's properties vector, which can only be built
        // after all of its properties have ended.
        return builder.endTable();
    }
}
