/*
 * Writes one entity table for the model's entities vector: startModelEntity, the add calls, then
 * endModelEntity, whose offset goes into that vector. Name, properties and relations are offsets
 * of objects built before the start call, while id and lastPropertyId are inline structs.
 */
package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table of one entity in the ObjectBox model: seven field slots.
public final class ModelEntity extends Table {
    /**
     * Seven slots, 0 to 6; slot 6 (nameSecondary) has no setter.
     */
    public static void startModelEntity(FlatBufferBuilder builder) {
        builder.startTable(7);
    }

    public static void addId(FlatBufferBuilder builder, int idOffset) {
        // As with every struct slot here, the id struct must be created right before this call
        // while the table is open.
        builder.addStruct(0, idOffset, 0);
    }

    public static void addName(FlatBufferBuilder builder, int nameOffset) {
        builder.addOffset(1, nameOffset, 0);
    }

    public static void addProperties(FlatBufferBuilder builder, int propertiesOffset) {
        builder.addOffset(2, propertiesOffset, 0);
    }

    public static void addLastPropertyId(FlatBufferBuilder builder, int lastPropertyIdOffset) {
        builder.addStruct(3, lastPropertyIdOffset, 0);
    }

    public static void addRelations(FlatBufferBuilder builder, int relationsOffset) {
        builder.addOffset(4, relationsOffset, 0);
    }

    /**
     * An unsigned int slot: only the low 32 bits are kept.
     */
    public static void addFlags(FlatBufferBuilder builder, long flags) {
        builder.addInt(5, (int) flags, 0);
    }

    public static int endModelEntity(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
