package unnamed

/** The resumable call of ScopedFlow.emit: keeps the collector and item while the previous child ends. */
class ScopedFlowEmitFrame(@JvmField var collector: ScopedFlow, completion: Resumption<Any?>?) : SuspendFunctionBase(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null
    @JvmField var value: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return collector.emit(null, this)
    }
}
