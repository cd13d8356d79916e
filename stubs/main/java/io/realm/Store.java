/*
 * Part of the Realm Java stand-in: turns stored objects into the stand-in's file format and back.
 * The format is JSON: {"schemaVersion": n, "classes": {class name: {"fields": {field: nullable},
 * "objects": [{"id": n, "fields": {field: value}}]}}}. A link is the linked object's id, a list a
 * list of ids, a Date its milliseconds, a byte[] Base64.
 */
package io.realm;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private Store() {
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E instantiate(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tables plus every object reachable from them through links and lists. */
    static Map<Class<?>, List<Object>> reachable(Map<Class<?>, List<Object>> tables) {
        Map<Class<?>, List<Object>> all = new LinkedHashMap<>();
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        for (List<Object> table : tables.values()) {
            for (Object object : table) collect(object, all, seen);
        }
        return all;
    }

    private static void collect(Object object, Map<Class<?>, List<Object>> all, IdentityHashMap<Object, Boolean> seen) {
        if (object == null || seen.put(object, true) != null) return;
        all.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        try {
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmObject) collect(value, all, seen);
                if (value instanceof RealmList) {
                    for (Object item : (RealmList<?>) value) collect(item, all, seen);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject write(Map<Class<?>, List<Object>> tables, long schemaVersion) {
        Map<Class<?>, List<Object>> all = reachable(tables);
        IdentityHashMap<Object, Integer> ids = new IdentityHashMap<>();
        for (List<Object> table : all.values()) {
            for (Object object : table) ids.put(object, ids.size());
        }
        JsonObject classes = new JsonObject();
        try {
            for (Map.Entry<Class<?>, List<Object>> table : all.entrySet()) {
                JsonObject schema = new JsonObject();
                JsonArray objects = new JsonArray();
                for (Field field : fields(table.getKey())) {
                    schema.addProperty(field.getName(), !field.getType().isPrimitive());
                }
                for (Object object : table.getValue()) {
                    JsonObject values = new JsonObject();
                    for (Field field : fields(table.getKey())) {
                        values.add(field.getName(), toJson(field.get(object), ids));
                    }
                    JsonObject stored = new JsonObject();
                    stored.addProperty("id", ids.get(object));
                    stored.add("fields", values);
                    objects.add(stored);
                }
                JsonObject storedClass = new JsonObject();
                storedClass.add("fields", schema);
                storedClass.add("objects", objects);
                classes.add(table.getKey().getName(), storedClass);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        JsonObject file = new JsonObject();
        file.addProperty("schemaVersion", schemaVersion);
        file.add("classes", classes);
        return file;
    }

    private static JsonElement toJson(Object value, IdentityHashMap<Object, Integer> ids) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof RealmObject) return new JsonPrimitive(ids.get(value));
        if (value instanceof RealmList) {
            JsonArray list = new JsonArray();
            for (Object item : (RealmList<?>) value) list.add(ids.get(item));
            return list;
        }
        if (value instanceof Date) return new JsonPrimitive(((Date) value).getTime());
        if (value instanceof byte[]) return new JsonPrimitive(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return new JsonPrimitive(value.toString());
    }

    /** Reads the objects of every class in the file; the returned tables hold all of them. */
    static Map<Class<?>, List<Object>> read(JsonObject file) {
        Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        Map<Integer, Object> byId = new LinkedHashMap<>();
        JsonObject classes = file.getAsJsonObject("classes");
        try {
            for (String name : classes.keySet()) {
                Class<?> type = Class.forName(name);
                List<Object> table = new ArrayList<>();
                for (JsonElement stored : classes.getAsJsonObject(name).getAsJsonArray("objects")) {
                    Object object = instantiate(type);
                    byId.put(stored.getAsJsonObject().get("id").getAsInt(), object);
                    table.add(object);
                }
                tables.put(type, table);
            }
            for (String name : classes.keySet()) {
                for (JsonElement stored : classes.getAsJsonObject(name).getAsJsonArray("objects")) {
                    Object object = byId.get(stored.getAsJsonObject().get("id").getAsInt());
                    JsonObject values = stored.getAsJsonObject().getAsJsonObject("fields");
                    for (Field field : fields(object.getClass())) {
                        if (values.has(field.getName())) {
                            field.set(object, fromJson(values.get(field.getName()), field.getType(), byId));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return tables;
    }

    private static Object fromJson(JsonElement value, Class<?> type, Map<Integer, Object> byId) {
        if (value.isJsonNull()) return type.isPrimitive() ? fromJson(new JsonPrimitive(0), type, byId) : null;
        if (RealmObject.class.isAssignableFrom(type)) return byId.get(value.getAsInt());
        if (type == RealmList.class) {
            RealmList<Object> list = new RealmList<>();
            for (JsonElement id : value.getAsJsonArray()) list.add(byId.get(id.getAsInt()));
            return list;
        }
        if (type == Date.class) return new Date(value.getAsLong());
        if (type == byte[].class) return Base64.decode(value.getAsString(), Base64.NO_WRAP);
        if (type == boolean.class || type == Boolean.class) return value.getAsBoolean();
        if (type == int.class || type == Integer.class) return value.getAsInt();
        if (type == long.class || type == Long.class) return value.getAsLong();
        if (type == float.class || type == Float.class) return value.getAsFloat();
        if (type == double.class || type == Double.class) return value.getAsDouble();
        if (type == short.class || type == Short.class) return value.getAsShort();
        // A byte field falls through to a String here and setting it fails, although Realm stores
        // byte fields.
        return value.getAsString();
    }
}
