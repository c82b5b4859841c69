package io.objectbox.model;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

// FlatBuffers table with nine field slots.
public final class ModelProperty extends Table {
    /**
     * Nine slots, 0 to 8, each with its own setter.
     */
    public static void a(FlatBufferBuilder builder) {
        builder.startTable(9);
    }

    public static void a(FlatBufferBuilder builder, int field0) {
        builder.addStruct(0, field0, 0);
    }

    public static void b(FlatBufferBuilder builder, int field1) {
        builder.addOffset(1, field1, 0);
    }

    public static void c(FlatBufferBuilder builder, int field2) {
        // Narrowed to short, so only the low 16 bits survive; for example, 70000 becomes 4464.
        builder.addShort(2, (short) field2, 0);
    }

    /**
     * Overload resolution sends an int to slot 0, so this needs a long argument. For example,
     * 4294967297 is stored as 1.
     */
    public static void a(FlatBufferBuilder builder, long field3) {
        builder.addInt(3, (int) field3, 0);
    }

    public static void d(FlatBufferBuilder builder, int field4) {
        builder.addStruct(4, field4, 0);
    }

    public static void e(FlatBufferBuilder builder, int field5) {
        builder.addOffset(5, field5, 0);
    }

    public static void f(FlatBufferBuilder builder, int field6) {
        builder.addOffset(6, field6, 0);
    }

    public static void g(FlatBufferBuilder builder, int field7) {
        builder.addOffset(7, field7, 0);
    }

    /**
     * A long goes to slot 8 while an int goes to slot 1 through b(builder, int); the value is
     * narrowed to int like slot 3.
     */
    public static void b(FlatBufferBuilder builder, long field8) {
        builder.addInt(8, (int) field8, 0);
    }

    public static int b(FlatBufferBuilder builder) {
        int result;
        result = builder.endTable();
        return result;
    }
}
