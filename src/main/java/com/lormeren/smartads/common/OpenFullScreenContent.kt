/*
 * Callback reporting whether full-screen content is open.
 */
package com.lormeren.smartads.common

interface OpenFullScreenContent {
    fun onOpenFullScreenContent(isOpen: Boolean)
}
