package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table with eight field slots.
public final class Model extends Table {
    /**
     * Eight slots, 0 to 7; slot 6 has no setter.
     */
    public static void a(FlatBufferBuilder builder) {
        builder.startTable(8);
    }

    /**
     * Overloaded with a(builder, int), so an int argument lands in slot 1; pass a long to reach
     * slot 0. The cast keeps only the low 32 bits.
     */
    public static void a(FlatBufferBuilder builder, long field0) {
        builder.addInt(0, (int) field0, 0);
    }

    public static void a(FlatBufferBuilder builder, int field1) {
        builder.addOffset(1, field1, 0);
    }

    public static void b(FlatBufferBuilder builder, long field2) {
        // addLong omits the field when it equals the 0 default, unless the builder forces
        // defaults.
        builder.addLong(2, field2, 0L);
    }

    public static void b(FlatBufferBuilder builder, int field3) {
        builder.addOffset(3, field3, 0);
    }

    public static void c(FlatBufferBuilder builder, int field4) {
        builder.addStruct(4, field4, 0);
    }

    public static void d(FlatBufferBuilder builder, int field5) {
        builder.addStruct(5, field5, 0);
    }

    public static void e(FlatBufferBuilder builder, int field7) {
        builder.addStruct(7, field7, 0);
    }

    public static int b(FlatBufferBuilder builder) {
        int result;
        result = builder.endTable();
        return result;
    }
}
