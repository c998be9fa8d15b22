/*
 * Names two environments; because the constants are lowercase, name() returns lowercase strings.
 */
package com.lanrifen.enums

enum class Environment {
    sandbox, production
}
