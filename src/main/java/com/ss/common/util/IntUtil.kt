package com.ss.common.util

import kotlin.random.Random

object IntUtil {
    /**
     * A random number in [min, bound).
     */
    fun random(bound: Int, min: Int) = min + Random.nextInt(bound - min)
}
