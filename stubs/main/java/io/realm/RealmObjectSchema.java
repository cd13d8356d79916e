/*
 * Stand-in for Realm Java's io.realm.RealmObjectSchema: changes the fields of every stored object
 * of one class.
 */
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;

public class RealmObjectSchema {
    /** {"fields": {name: nullable}, "objects": [{"id": n, "fields": {name: value}}]} */
    private final JsonObject stored;

    RealmObjectSchema(JsonObject stored) {
        this.stored = stored;
    }

    private JsonObject fields() {
        return stored.getAsJsonObject("fields");
    }

    private Iterable<JsonElement> objects() {
        return stored.getAsJsonArray("objects");
    }

    public boolean hasField(String fieldName) {
        return fields().has(fieldName);
    }

    public boolean isNullable(String fieldName) {
        return fields().get(fieldName).getAsBoolean();
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        fields().addProperty(fieldName, nullable);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        fields().remove(fieldName);
        for (JsonElement object : objects()) {
            object.getAsJsonObject().getAsJsonObject("fields").remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String oldName, String newName) {
        // An unknown old name adds the new name with a null entry, where Realm throws
        // IllegalArgumentException.
        fields().add(newName, fields().remove(oldName));
        for (JsonElement object : objects()) {
            JsonObject values = object.getAsJsonObject().getAsJsonObject("fields");
            if (values.has(oldName)) values.add(newName, values.remove(oldName));
        }
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> type, FieldAttribute... attributes) {
        boolean required = type.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)
                || Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        return add(fieldName, !required, required && type != String.class ? new JsonPrimitive(0)
                : required ? new JsonPrimitive("") : JsonNull.INSTANCE);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema target) {
        // The target is ignored here; Realm records it as the link's class.
        return add(fieldName, true, JsonNull.INSTANCE);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema target) {
        return add(fieldName, false, new JsonArray());
    }

    private RealmObjectSchema add(String fieldName, boolean nullable, JsonElement initial) {
        // An existing field of that name is overwritten, where Realm throws
        // IllegalArgumentException.
        fields().addProperty(fieldName, nullable);
        for (JsonElement object : objects()) {
            object.getAsJsonObject().getAsJsonObject("fields").add(fieldName, initial.deepCopy());
        }
        return this;
    }
}
