// Stand-in for Cloud Firestore, which no registry here serves: the calls the app makes, under
// Firestore's public names, answered from a local JSON file instead of the cloud. The file is the
// system property "firestore.data" (default stubs/firestore.json) and holds
// {"collection": {"document": {"field": "value"}}}; it is read on each get().
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.File

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference(path, documentPath)
}

class DocumentReference internal constructor(private val collection: String, private val id: String) {
    /** Fails when the file, the collection or the document is missing. */
    fun get(): Task<DocumentSnapshot> = try {
        val file = File(System.getProperty("firestore.data", "stubs/firestore.json"))
        val document = JsonParser.parseString(file.readText()).asJsonObject
            .getAsJsonObject(collection)?.getAsJsonObject(id)
            ?: throw NoSuchElementException("No document $collection/$id in $file")
        Tasks.forResult(DocumentSnapshot(document.entrySet().associate { (key, value) ->
            key to value.takeUnless { it.isJsonNull }?.asString
        }))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class DocumentSnapshot internal constructor(private val fields: Map<String, String?>) {
    fun getString(field: String): String? = fields[field]
}
