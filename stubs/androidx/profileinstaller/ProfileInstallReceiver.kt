// Stands in for AndroidX profileinstaller's ProfileInstallReceiver: here only the result code its diagnostics set.
package androidx.profileinstaller

class ProfileInstallReceiver {
    var resultCode = 0
}
