/*
 * Declares three location levels; ordinals follow declaration order, PROVINCE 0 through
 * SUBDISTRICT 2.
 */
package com.lanrifen.enums

enum class LocationLevel {
    PROVINCE, DISTRICT, SUBDISTRICT
}
