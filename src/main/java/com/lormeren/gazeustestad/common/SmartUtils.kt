/*
 * Runs one of two callbacks based on a random draw against a percent-like threshold.
 */
package com.lormeren.gazeustestad.common

object SmartUtils {
    fun checkProbability(
        probability: Int,
        satisfiedBlock: (rand: Int) -> Unit,
        elseBlock: (rand: Int) -> Unit = {}
    ) {
        // Math.random() stays below 1, so rand is 0..100 (101 values); probability 30 picks
        // satisfiedBlock when rand ≤ 30, which is 31 of 101 draws, and 0 always picks elseBlock.
        val rand = (Math.random() * (100 + 1)).toInt()
        if (probability == 0 || rand > probability) {
            elseBlock(rand)
        } else {
            satisfiedBlock(rand)
        }
    }
}
