/*
 * A callback that does nothing, for any place that needs a () -> Unit action.
 */
package com.lanrifen.view.register.information.tabs

object EmptyDialogAction : () -> Unit {
    override fun invoke() {}
}
