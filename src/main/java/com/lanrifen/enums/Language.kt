/*
 * Lists the language choices TH and EN, plus a separate ALL constant.
 */
package com.lanrifen.enums

enum class Language {
    TH, EN, ALL
}
