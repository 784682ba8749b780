@file:JvmName("ResultTestAdapterKt")

package ralretia.tech.speedtest.adapters

/**
 * View type for position 0 in ResultTestAdapter; all other positions use DETAIL.
 */
const val HEADER = 0
const val DETAIL = 1
