package unnamed

import java.io.OutputStream
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Short names the code uses for served Kotlin and JDK functions, and the resumable call of VenueAppHelper.e.

typealias o70 = kotlinx.coroutines.flow.FlowCollector<Any?>

/** generateSequence: seed, then next of each element until null. */
object ok1 {
    @JvmStatic fun i(seed: Any?, next: (Any?) -> Any?): Sequence<Any> = generateSequence(seed) { next(it) }
}

/** take on an iterable. */
object rm {
    @JvmStatic fun x(n: Int, items: Iterable<*>): List<Any?> = items.take(n)
}

object ll {
    @JvmField val a: Charset = Charsets.UTF_8
}

/** take on a string. */
object wo1 {
    @JvmStatic fun p(text: String, n: Int): String = text.take(n)
}

/** Truncates text to at most max characters. */
object ii2 {
    @JvmStatic fun a(text: String, max: Int): String = text.take(max)
}

/** Writes text to a stream in charset. */
object hi2 {
    @JvmStatic fun c(stream: OutputStream, text: String, charset: Charset) = stream.write(text.toByteArray(charset))
}

/** copyInto. */
object vc {
    @JvmStatic fun c(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int): LongArray =
        source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

object u82 {
    @JvmStatic fun h(result: Any?) = ResultUtil.throwOnFailure(result)
}

object fk {
    @JvmStatic fun g(message: String): Nothing = Failures.illegalState(message)

    @JvmStatic fun k(message: String): Nothing = throw IndexOutOfBoundsException(message)
}

object d91 {
    @JvmStatic fun a(message: String): Nothing = Failures.illegalState(message)
}

/** mutableStateOf. */
object lh2 {
    @JvmStatic fun e(value: Any?): FlagState = StateFactory.create(value)
}

/** The resumable call of VenueAppHelper.e: its safe collector (i), result (j) and label (l). */
class r(@JvmField val owner: VenueAppHelper, completion: Continuation<Any?>?) : SuspendFunctionBase(completion) {
    @JvmField var j: Any? = null
    @JvmField var l = 0
    lateinit var i: ts

    /** The context the safe collector emits in. */
    val g: CoroutineContext
        get() = context

    override fun invokeSuspend(result: Any?): Any? {
        j = result
        l = l or Int.MIN_VALUE
        return owner.e(i, this)
    }
}
