// Stands in for AndroidX lifecycle's view-model pieces: the provider, the saved-state handles factory and model, creation extras and their keys.
package unnamed

import kotlin.reflect.KClass

/** What a model is created with, by key. */
abstract class Extras {
    @JvmField val values: MutableMap<Any, Any?> = LinkedHashMap()
}

class MutableExtras(initial: Extras) : Extras() {
    init {
        values.putAll(initial.values)
    }
}

object NoExtras : Extras() {
    @JvmField val instance: Extras = this
}

object ModelKeys {
    @JvmField val application = Any()
}

object StateKeys {
    @JvmField val registryOwner = Any()
    @JvmField val storeOwner = Any()
    @JvmField val defaultArgs = Any()
}

object ClassRefs {
    @JvmStatic fun of(type: Class<*>): KClass<*> = type.kotlin
}

/** Keeps the saved-state handles of an activity's models, and the extras it was created with. */
class SavedStateHandlesModel(@JvmField val extras: Extras)

class HandlesFactory {
    fun create(modelClass: KClass<*>, extras: Extras): Any = SavedStateHandlesModel(extras)
}

/** Gives the store's model under key, creating and storing one when the store has none of that class. */
class ModelProvider(private val store: ModelStore, private val factory: HandlesFactory, private val extras: Extras) {
    fun get(modelClass: KClass<*>, key: String): Any {
        val existing = store.models[key]
        if (modelClass.java.isInstance(existing)) return existing!!
        return factory.create(modelClass, extras).also { store.models[key] = it }
    }
}
