/*
 * Converts between Android streaming JSON tokens and JsonObject/JsonArray trees by mutual
 * recursion. readObject and readArray pull one value per token from a JsonReader and descend into
 * nested containers. writeObject and writeArray walk a tree and emit matching tokens to a
 * JsonWriter. Each method expects its stream positioned at the start of its container. Any failure
 * is rethrown wrapped in a RuntimeException.
 */
package net.velbeza.android.utilities.json;

import android.util.JsonReader;
import android.util.JsonWriter;

final class Serialiser {

    /**
     * The reader must sit on a '{' token, otherwise beginObject fails. Nested objects and arrays
     * are read recursively, and on return the reader is positioned just after the matching '}'.
     */
    static JsonObject readObject(final JsonReader jsonReader) {
        try {
            final JsonObject object = new JsonObject();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                final String name = jsonReader.nextName();
                // Starts as null, so a JSON null, and any case that assigns nothing, stores null
                // under the name.
                Object value = null;
                switch (jsonReader.peek()) {
                    case BEGIN_ARRAY:
                        value = readArray(jsonReader);
                        break;

                    case END_ARRAY:
                        jsonReader.skipValue();
                        break;

                    case BEGIN_OBJECT:
                        value = readObject(jsonReader);
                        break;

                    case END_OBJECT:
                        jsonReader.skipValue();
                        break;

                    case STRING:
                        value = jsonReader.nextString();
                        break;

                    // Every number becomes a Double, even integral ones: {"n":3} yields 3.0, not
                    // an Integer.
                    case NUMBER:
                        value = jsonReader.nextDouble();
                        break;

                    case BOOLEAN:
                        value = jsonReader.nextBoolean();
                        break;

                    case NULL:
                        // The null token must still be consumed so the next hasNext/nextName call
                        // sees the following member.
                        jsonReader.nextNull();
                        break;

                    default:
                        break;
                }
                // Every name read is stored, including those whose value is null.
                object.put(name, value);
            }
            // Consumes the closing brace so a calling readArray or readObject can continue with
            // its next element.
            jsonReader.endObject();
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like readObject without names: the reader must sit on '[' and is left after the
     * matching ']'.
     */
    static JsonArray readArray(final JsonReader jsonReader) {
        try {
            final JsonArray list = new JsonArray();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                Object value = null;
                switch (jsonReader.peek()) {
                    case BEGIN_ARRAY:
                        value = readArray(jsonReader);
                        break;

                    case END_ARRAY:
                        jsonReader.skipValue();
                        break;

                    case BEGIN_OBJECT:
                        value = readObject(jsonReader);
                        break;

                    case END_OBJECT:
                        jsonReader.skipValue();
                        break;

                    case STRING:
                        value = jsonReader.nextString();
                        break;

                    case NUMBER:
                        value = jsonReader.nextDouble();
                        break;

                    case BOOLEAN:
                        value = jsonReader.nextBoolean();
                        break;

                    case NULL:
                        jsonReader.nextNull();
                        break;

                    default:
                        break;
                }
                // Elements are appended in reading order, so indexes match the JSON source.
                list.add(value);
            }
            jsonReader.endArray();
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keys are written in the iteration order of the object's keySet. Each name call must be
     * followed by exactly one value call to keep the writer's state valid.
     */
    static void writeObject(final JsonObject object, final JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();
            for (final String key : object.keySet()) {
                jsonWriter.name(key);
                final Object value = object.get(key);
                // Containers are checked first and written recursively, so arbitrarily nested
                // trees are emitted depth-first.
                if (value instanceof JsonArray) {
                    writeArray((JsonArray) value, jsonWriter);
                } else if (value instanceof JsonObject) {
                    writeObject((JsonObject) value, jsonWriter);
                } else if (value instanceof String) {
                    jsonWriter.value((String) value);
                } else if (value instanceof Double) {
                    jsonWriter.value((Double) value);
                } else if (value instanceof Float) {
                    jsonWriter.value((Float) value);
                } else if (value instanceof Integer) {
                    // Integer and Long keep their integral form on output, but reading the result
                    // back gives a Double.
                    jsonWriter.value((Integer) value);
                } else if (value instanceof Long) {
                    jsonWriter.value((Long) value);
                } else if (value instanceof Boolean) {
                    // Unboxing selects the primitive boolean overload of value.
                    jsonWriter.value(((Boolean) value).booleanValue());
                } else if (value == null) {
                    jsonWriter.nullValue();
                }
            }
            jsonWriter.endObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The array's elements are written in iteration order, using the same type checks as
     * writeObject.
     */
    static void writeArray(final JsonArray array, final JsonWriter jsonWriter) {
        try {
            jsonWriter.beginArray();
            for (final Object o : array) {
                if (o instanceof JsonArray) {
                    writeArray((JsonArray) o, jsonWriter);
                } else if (o instanceof JsonObject) {
                    writeObject((JsonObject) o, jsonWriter);
                } else if (o instanceof String) {
                    jsonWriter.value((String) o);
                } else if (o instanceof Double) {
                    jsonWriter.value((Double) o);
                } else if (o instanceof Float) {
                    jsonWriter.value((Float) o);
                } else if (o instanceof Integer) {
                    jsonWriter.value((Integer) o);
                } else if (o instanceof Long) {
                    jsonWriter.value((Long) o);
                } else if (o instanceof Boolean) {
                    jsonWriter.value(((Boolean) o).booleanValue());
                } else if (o == null) {
                    jsonWriter.nullValue();
                }
            }
            // Closes the array so an enclosing writeObject or writeArray can continue with its
            // next entry.
            jsonWriter.endArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
