// Stands in for the Jetpack Compose runtime: the composer (groups, remembered slots, change marks, skipping, locals), effects, saveable state, composable lambdas.
package unnamed

class EmptyMarker {
    override fun toString() = "Empty"
}

object ComposerSlots {
    /** What a slot gives before anything was remembered in it. */
    @JvmField val EMPTY = EmptyMarker()
}

/** A composition local: the value provided to the composer, else the default. */
class CompositionLocalKey(private val name: String, @JvmField val defaultValue: () -> Any?) {
    override fun toString() = name
}

object CompositionLocals {
    @JvmField val localDensity = CompositionLocalKey("LocalDensity") { error("CompositionLocal LocalDensity not present") }
}

/** The scope of a restart group; its updater, given (composer, changed), re-runs the function. */
class RestartScope {
    @JvmField var updater: BinaryBlock? = null
    @JvmField var used = false
}

/**
 * Keeps groups by key between passes. A group whose key matches the one at its place on the last
 * pass is kept, with its slots; otherwise it is new, and its slots give EMPTY. A pass starts with a
 * group opened at the top level and ends when that group closes.
 */
class UiComposer {
    private class Group(val key: Int) {
        val slots = ArrayList<Any?>()
        val children = ArrayList<Group>()
        var scope: RestartScope? = null
    }

    private class Frame(val group: Group, val inserting: Boolean) {
        var slot = 0
        var child = 0
        var skipped = false
    }

    private val root = Group(0)
    private val stack = ArrayList<Frame>()
    private val provided = HashMap<CompositionLocalKey, Any?>()
    private var providersInvalid = false
    private val savers = HashMap<String, () -> Any?>()

    /** Values saved by an earlier composition (saveState), restored by rememberSaveable. */
    @JvmField val restored = HashMap<String, Any?>()

    /** Provides a local; a changed value makes the defaults of the next pass invalid. */
    fun provide(key: CompositionLocalKey, value: Any?) {
        if (!provided.containsKey(key) || provided[key] != value) providersInvalid = true
        provided[key] = value
    }

    fun consume(key: CompositionLocalKey): Any? {
        stack.lastOrNull { it.group.scope != null }?.group?.scope?.used = true
        return if (provided.containsKey(key)) provided[key] else key.defaultValue()
    }

    /** True when the current group was kept from the last pass and no provided local changed. */
    val skipping: Boolean
        get() = stack.isNotEmpty() && !stack.last().inserting && !providersInvalid

    fun getDefaultsInvalid() = !skipping

    /** Bit 0 of flags matters only to pausable composition, which this composer lacks. */
    fun shouldExecute(flags: Int, parametersChanged: Boolean) = parametersChanged || !skipping

    private fun frame(): Frame {
        if (stack.isEmpty()) stack.add(Frame(root, false))
        return stack.last()
    }

    private fun startGroup(key: Int): Group {
        val parent = frame()
        val children = parent.group.children
        val old = children.getOrNull(parent.child)
        val group = if (old?.key == key) old else Group(key).also { if (old == null) children.add(it) else children[parent.child] = it }
        parent.child++
        stack.add(Frame(group, group !== old))
        return group
    }

    fun startReplaceGroup(key: Int) {
        startGroup(key)
    }

    fun startRestartGroup(key: Int) {
        val group = startGroup(key)
        if (group.scope == null) group.scope = RestartScope()
    }

    fun startDefaults() = startReplaceGroup(-127)

    fun endDefaults() = endGroup(false)

    /** Closes the current group; the slots and groups this pass did not reach are dropped. */
    fun endGroup(flag: Boolean) {
        val f = stack.removeAt(stack.size - 1)
        f.group.slots.subList(f.slot, f.group.slots.size).clear()
        f.group.children.subList(f.child, f.group.children.size).clear()
        if (stack.size == 1) {
            stack.clear()
            providersInvalid = false
        }
    }

    /** The restart scope, unless the group was skipped or read nothing that can change. */
    fun endRestartGroup(): RestartScope? {
        val f = stack.last()
        endGroup(false)
        val scope = f.group.scope!!
        return if (!f.skipped && scope.used) scope else null
    }

    /** Keeps the rest of the current group as the last pass left it. */
    fun skipToGroupEnd() {
        val f = stack.last()
        f.slot = f.group.slots.size
        f.child = f.group.children.size
        f.skipped = true
    }

    private fun nextSlot(): Any? {
        val f = frame()
        if (f.slot == f.group.slots.size) f.group.slots.add(ComposerSlots.EMPTY)
        return f.group.slots[f.slot++]
    }

    fun rememberedValue(): Any? = nextSlot()

    fun updateRememberedValue(value: Any?) {
        val f = frame()
        f.group.slots[f.slot - 1] = value
    }

    /** Change marks compare with the value this slot held on the last pass, and store the new one. */
    fun changed(value: Any?) = mark(value, nextSlot() != value)

    fun changedInstance(value: Any?) = mark(value, nextSlot() !== value)

    fun changedInt(value: Int) = changed(value)

    fun changedScalar(value: Float) = changed(value)

    private fun mark(value: Any?, differs: Boolean): Boolean {
        if (differs) updateRememberedValue(value)
        return differs
    }

    /** Re-runs the top-level function through its restart scope. */
    fun recompose() {
        root.children.firstOrNull()?.scope?.updater?.invoke(this, 0)
    }

    internal fun slotKey() = stack.joinToString("/") { "${it.group.key}.${it.child}.${it.slot}" }

    internal fun registerSaver(key: String, save: () -> Any?) {
        savers[key] = save
    }

    /** The saveable values, by slot key, to hand a later composition as restored. */
    fun saveState(): Map<String, Any?> = savers.mapValues { it.value() }
}

/** Turns a value into a saveable one and back. */
interface StateSaver {
    fun save(value: Any?): Any?

    fun restore(saved: Any?): Any?
}

object SaveableState {
    /** Remembers init's value, or restores the value saved under this slot, and keeps it saveable. */
    @JvmStatic
    fun rememberSaveable(inputs: Array<Any?>, saver: StateSaver, init: Func0, composer: UiComposer, changed: Int): Any? {
        var inputsChanged = false
        for (input in inputs) inputsChanged = composer.changed(input) or inputsChanged
        val key = composer.slotKey()
        var value = composer.rememberedValue()
        if (inputsChanged || value === ComposerSlots.EMPTY) {
            val saved = composer.restored.remove(key)
            value = if (saved != null) saver.restore(saved) else init.invoke()
            composer.updateRememberedValue(value)
        }
        val kept = value
        composer.registerSaver(key) { saver.save(kept) }
        return value
    }
}

object Effects {
    /** Runs effect when key is new or changed, first disposing (running the Task) what it gave before. */
    @JvmStatic
    fun disposableEffect(key: Any?, effect: Func1, composer: UiComposer) {
        val changed = composer.changed(key)
        val old = composer.rememberedValue()
        if (changed || old === ComposerSlots.EMPTY) {
            (old as? Task)?.run()
            composer.updateRememberedValue(effect.invoke(null))
        }
    }
}

/** A composable lambda: runs its block in a restart group under its key. */
class ComposableBlock(@JvmField val key: Int, @JvmField val tracked: Boolean, @JvmField val block: BinaryBlock) : BinaryBlock {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val c = composer as UiComposer
        c.startRestartGroup(key)
        block(c, changed)
        c.endRestartGroup()?.updater = object : BinaryBlock {
            override fun invoke(next: Any?, ignored: Any?) = this@ComposableBlock.invoke(next, (changed as Int) or 1)
        }
        return Unit
    }
}

/** The compiled content lambdas; the default one emits nothing. */
class ContentLambdas : BinaryBlock {
    override fun invoke(composer: Any?, changed: Any?): Any? = Unit

    companion object {
        @JvmField val defaultInstance = ContentLambdas()
    }
}
