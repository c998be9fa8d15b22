/*
 * Base activity that lets one local broadcast close every open subclass instance. onCreate
 * registers closeReceiver for the "close_all_activities" action, and each broadcast makes the
 * activity call finish(). onDestroy unregisters it, so the manager keeps no reference after the
 * activity is gone.
 */
package com.lanrifen.model.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("close_all_activities"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
    }

    /**
     * The property initializer runs during construction, before onCreate, so the receiver already
     * exists when it is registered.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
}
