// Stand-in for androidx.core's SharedPreferences.edit extension (AAR, not on the class path). Kotlin, because
// callers use it as a Kotlin extension function with a receiver lambda.
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    if (commit) editor.commit() else editor.apply()
}
