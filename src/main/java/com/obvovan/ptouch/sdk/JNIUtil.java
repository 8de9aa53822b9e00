package com.obvovan.ptouch.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON between the driver and its native engine: requests go out as JSON objects, answers come
 * back as JSON and are read into the driver's result classes field by field.
 */
public final class JNIUtil {
    private JNIUtil() {
    }

    /**
     * A JSON object of the values; a key in keyNames is written under the name it maps to. Null
     * values are left out.
     */
    public static String JSONSerialize(Map<String, ?> values, Map<String, String> keyNames)
            throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String key = keyNames != null && keyNames.containsKey(entry.getKey())
                    ? keyNames.get(entry.getKey()) : entry.getKey();
            Object value = entry.getValue();
            json.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
        return json.toString();
    }

    /**
     * Reads a JSON object into a new instance of type (made through its no-argument constructor).
     * Each field takes the JSON value under its own name, or under the name fieldKeys maps it to;
     * a field mapped to "" is not read, and a field whose key is absent keeps its default.
     * typeArguments, when given, are the classes of type's type parameters, in order.
     */
    public static <T> T JSONObjectDeserialize(Class<T> type, Class<?>[] typeArguments, String json,
            Map<String, String> fieldKeys) throws JSONException {
        return readObject(type, typeArguments, new JSONObject(json), fieldKeys);
    }

    /** Reads a JSON array of elementType values (objects read as JSONObjectDeserialize does). */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> JSONArrayDeserialize(Class<T> elementType, String json,
            Map<String, String> fieldKeys) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            list.add((T) (value instanceof JSONObject
                    ? readObject(elementType, null, (JSONObject) value, fieldKeys)
                    : readValue(elementType, elementType, value)));
        }
        return list;
    }

    private static <T> T readObject(Class<T> type, Class<?>[] typeArguments, JSONObject json,
            Map<String, String> fieldKeys) throws JSONException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    String key = fieldKeys != null && fieldKeys.containsKey(field.getName())
                            ? fieldKeys.get(field.getName()) : field.getName();
                    if (key.isEmpty() || !json.has(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> fieldType = field.getType();
                    Type genericType = field.getGenericType();
                    if (genericType instanceof TypeVariable && typeArguments != null) {
                        TypeVariable<?>[] params = type.getTypeParameters();
                        for (int i = 0; i < params.length && i < typeArguments.length; i++) {
                            if (params[i].getName().equals(((TypeVariable<?>) genericType).getName())) {
                                fieldType = typeArguments[i];
                            }
                        }
                    }
                    field.set(instance, readValue(fieldType, genericType, json.get(key)));
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("Cannot read " + type.getName() + ": " + e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Class<?> type, Type genericType, Object value)
            throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return type.isPrimitive() ? defaultOf(type) : null;
        }
        if (type == Object.class) {
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type.isEnum()) {
            return readEnum((Class<? extends Enum>) type, value);
        }
        if (List.class.isAssignableFrom(type)) {
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(readValue(itemType, itemType, array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return readObject(type, null, (JSONObject) value, null);
        }
        throw new JSONException("Cannot read " + value + " as " + type.getName());
    }

    /** An enum constant by its name, or by the value of its "id" field. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readEnum(Class<? extends Enum> type, Object value) throws JSONException {
        for (Enum constant : type.getEnumConstants()) {
            if (value instanceof String && constant.name().equals(value)) {
                return constant;
            }
            if (value instanceof Number) {
                try {
                    Field id = type.getDeclaredField("id");
                    id.setAccessible(true);
                    if (((Number) value).intValue() == id.getInt(constant)) {
                        return constant;
                    }
                } catch (ReflectiveOperationException e) {
                    break;
                }
            }
        }
        throw new JSONException("No " + type.getSimpleName() + " for " + value);
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0;
    }
}
