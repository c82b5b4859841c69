/*
 * Stand-in for the ObjectBox library (its native library is not served for this machine's
 * architecture), with the real API's names: only the members this project's files use.
 */
package io.objectbox;

import java.nio.charset.StandardCharsets;

/**
 * Builds the model bytes that the generated MyObjectBox hands to BoxStoreBuilder. The real one
 * writes a FlatBuffers table; this one writes the same facts as UTF-8 text, one line per model,
 * entity and property ("entity NAME id=ID:UID lastPropertyId=ID:UID flags=F", "property NAME
 * type=T id=ID:UID flags=F"). The store keeps the bytes but reads entities through their
 * EntityInfo.
 */
public class ModelBuilder {
    private final StringBuilder text = new StringBuilder();
    private final StringBuilder head = new StringBuilder("model");

    public ModelBuilder lastEntityId(int lastEntityId, long lastEntityUid) {
        head.append(" lastEntityId=").append(lastEntityId).append(':').append(lastEntityUid);
        return this;
    }

    public ModelBuilder lastIndexId(int lastIndexId, long lastIndexUid) {
        head.append(" lastIndexId=").append(lastIndexId).append(':').append(lastIndexUid);
        return this;
    }

    public ModelBuilder lastRelationId(int lastRelationId, long lastRelationUid) {
        head.append(" lastRelationId=").append(lastRelationId).append(':').append(lastRelationUid);
        return this;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    public byte[] build() {
        return (head + "\n" + text).getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        private final StringBuilder line;
        private final StringBuilder properties = new StringBuilder();
        private PropertyBuilder property;
        private boolean done;

        EntityBuilder(String name) {
            line = new StringBuilder("entity ").append(name);
        }

        public EntityBuilder id(int id, long uid) {
            line.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int lastPropertyId, long lastPropertyUid) {
            line.append(" lastPropertyId=").append(lastPropertyId).append(':').append(lastPropertyUid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            line.append(" flags=").append(flags);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            finishProperty();
            property = new PropertyBuilder(name, type);
            return property;
        }

        public ModelBuilder entityDone() {
            if (done) {
                throw new IllegalStateException("Entity already done");
            }
            done = true;
            finishProperty();
            text.append(line).append('\n').append(properties);
            return ModelBuilder.this;
        }

        private void finishProperty() {
            if (property != null) {
                properties.append(property.line).append('\n');
                property = null;
            }
        }
    }

    public class PropertyBuilder {
        private final StringBuilder line;

        PropertyBuilder(String name, int type) {
            line = new StringBuilder("property ").append(name).append(" type=").append(type);
        }

        public PropertyBuilder id(int id, long uid) {
            line.append(" id=").append(id).append(':').append(uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            line.append(" flags=").append(flags);
            return this;
        }
    }
}
