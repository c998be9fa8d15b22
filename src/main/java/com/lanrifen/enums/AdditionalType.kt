/*
 * Declares four fixed kinds of additional data, selectable by constant.
 */
package com.lanrifen.enums

enum class AdditionalType{
    GENDER,
    OCCUPATIONS,
    BUSINESSTYPE,
    WALLETPURPOSES
}
