package unnamed

/** Keeps an activity's models by key. */
class ModelStore {
    @JvmField val models = HashMap<String, Any?>()
}
