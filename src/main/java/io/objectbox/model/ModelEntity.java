package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table with seven field slots.
public final class ModelEntity extends Table {
    /**
     * Seven slots, 0 to 6; slot 6 has no setter.
     */
    public static void a(FlatBufferBuilder builder) {
        builder.startTable(7);
    }

    public static void a(FlatBufferBuilder builder, int field0) {
        builder.addStruct(0, field0, 0);
    }

    public static void b(FlatBufferBuilder builder, int field1) {
        builder.addOffset(1, field1, 0);
    }

    public static void c(FlatBufferBuilder builder, int field2) {
        builder.addOffset(2, field2, 0);
    }

    public static void d(FlatBufferBuilder builder, int field3) {
        builder.addStruct(3, field3, 0);
    }

    public static void e(FlatBufferBuilder builder, int field4) {
        builder.addOffset(4, field4, 0);
    }

    /**
     * An int argument picks a(builder, int), which is slot 0, so pass a long for slot 5. Only the
     * low 32 bits are kept.
     */
    public static void a(FlatBufferBuilder builder, long field5) {
        builder.addInt(5, (int) field5, 0);
    }

    public static int b(FlatBufferBuilder builder) {
        int result;
        result = builder.endTable();
        return result;
    }
}
