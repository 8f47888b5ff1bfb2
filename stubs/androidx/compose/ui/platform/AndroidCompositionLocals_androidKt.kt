// Stands in for Compose UI's Android composition locals (LocalView).
@file:JvmName("AndroidCompositionLocals_androidKt")

package androidx.compose.ui.platform

import unnamed.CompositionLocalKey

val LocalView = CompositionLocalKey("LocalView") { error("CompositionLocal LocalView not present") }
