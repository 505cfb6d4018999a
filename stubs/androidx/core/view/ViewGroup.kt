// Stand-in for androidx.core's ViewGroup.get extension (AAR, not on the class path). Kotlin, because callers use
// it as a Kotlin extension function.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

operator fun ViewGroup.get(index: Int): View =
    getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
