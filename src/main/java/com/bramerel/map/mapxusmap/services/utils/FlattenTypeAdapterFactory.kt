/*
 * Wraps Gson's delegate adapter for classes that have FieldAnnotation fields, whether declared or
 * inherited. Reading parses the JSON to a tree, copies each nested value up to a top-level member
 * named after its field, and then lets the delegate build the object. Writing reverses this by
 * moving each such member down into its path.
 */
package com.bramerel.map.mapxusmap.services.utils

import com.bramerel.map.mapxusmap.FieldAnnotation
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Lets a field marked with [FieldAnnotation] (a dotted path such as "address.street") take its
 * value from that nested place in the JSON, and write it back there. Types without such fields
 * keep Gson's own adapter.
 */
class FlattenTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val paths = flattenedFields(type.rawType)
        // Returning null tells Gson to ask the next factory, so classes with no annotated field
        // are left alone.
        if (paths.isEmpty()) return null
        // getDelegateAdapter skips this factory, so the delegate does not wrap itself again and
        // recurse.
        val delegate = gson.getDelegateAdapter(this, type)
        val elements = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                val tree = delegate.toJsonTree(value)
                if (tree.isJsonObject) {
                    val root = tree.asJsonObject
                    // For example, {"street":"Main"} with path [address, street] becomes
                    // {"address":{"street":"Main"}}; a member the delegate left out adds nothing.
                    paths.forEach { (name, path) -> root.remove(name)?.let { put(root, path, it) } }
                }
                elements.write(out, tree)
            }

            override fun read(reader: JsonReader): T {
                val tree = elements.read(reader)
                if (tree != null && tree.isJsonObject) {
                    val root = tree.asJsonObject
                    // A path that is missing or runs through a non-object gives null and adds
                    // nothing, so the field is read as if absent.
                    paths.forEach { (name, path) -> find(root, path)?.let { root.add(name, it) } }
                }
                return delegate.fromJsonTree(tree)
            }
        }
    }

    /** Serialized name of each annotated field, with its path split at the dots. */
    private fun flattenedFields(type: Class<*>): Map<String, List<String>> {
        val paths = LinkedHashMap<String, List<String>>()
        var c: Class<*>? = type
        while (c != null && c != Any::class.java) {
            c.declaredFields.forEach { field ->
                field.getAnnotation(FieldAnnotation::class.java)?.let {
                    val name = field.getAnnotation(SerializedName::class.java)?.value ?: field.name
                    // A later field with the same serialized name, such as one in a superclass,
                    // replaces the earlier path.
                    paths[name] = it.value.split(".")
                }
            }
            c = c.superclass
        }
        return paths
    }

    private fun find(root: JsonObject, path: List<String>): JsonElement? {
        var element: JsonElement? = root
        for (key in path) {
            element = if (element != null && element.isJsonObject) element.asJsonObject.get(key) else null
        }
        return element
    }

    private fun put(root: JsonObject, path: List<String>, value: JsonElement) {
        var obj = root
        for (key in path.dropLast(1)) {
            // Reuses an object found at each key, and creates one where the key is absent or holds
            // a non-object.
            obj = obj.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { obj.add(key, it) }
        }
        obj.add(path.last(), value)
    }
}
