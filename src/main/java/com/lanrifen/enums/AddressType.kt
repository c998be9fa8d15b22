/*
 * Lists three address kinds, ADDRESS, MAILING and WORKPLACE, as constants.
 */
package com.lanrifen.enums

enum class AddressType {
    ADDRESS, MAILING, WORKPLACE
}
