// Stands in for Firebase components: ComponentRegistrar factories, ComponentContainer, Qualified, the @Background executor.
package unnamed

import java.util.concurrent.Executor

/** Makes a component from the ones the container holds. */
interface ComponentFactory {
    fun createComponent(container: DependencyContainer): Any
}

/** Resolves components by qualified type or by class. */
interface DependencyContainer {
    fun getQualified(type: QualifiedType): Any?

    fun getByClass(type: Class<*>): Any?
}

/** A type under a qualifier annotation, such as the background Executor. */
data class QualifiedType(@JvmField val qualifier: Class<out Annotation>, @JvmField val type: Class<*>)

/** Qualifies the background executor. */
@Retention(AnnotationRetention.RUNTIME)
annotation class BackgroundExecutor

/** The component that runs its work on the background executor. */
class ExecutorComponent(@JvmField val executor: Executor)

/** A component the others need to exist. */
interface RequiredService
