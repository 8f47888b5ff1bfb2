package unnamed

import java.io.File
import java.io.FileFilter

/** One frame of a crash's root-cause stack. */
class StackFrame(@JvmField val className: String, @JvmField val methodName: String)

/** Accepts the report files of the reports folder. */
class ReportFileFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.name.endsWith(".json")
}

/** Orders report files oldest first (kind 9): their names start with the time they were written. */
class ReportFileOrder(@JvmField val kind: Int) : Comparator<File> {
    override fun compare(first: File, second: File): Int = first.name.compareTo(second.name)
}

/** Steps along a cause chain (kind 14): gives the throwable's cause. */
class NextCause(@JvmField val kind: Int) : Callback {
    override fun invoke(p1: Any?): Any? = (p1 as Throwable).cause
}

/** Options of the crash reporter; none are read. */
class CrashReporterOptions
