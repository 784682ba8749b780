@file:JvmName("RatingViewKt")

package ralretia.tech.speedtest.util

/**
 * Values passed to RatingView.setRating, where 1 is green, 2 is the plain star and 3 is red.
 */
const val RATE_GOOD = 1
const val RATE_AVERAGE = 2
const val RATE_WEAK = 3
