package com.devquake.venue

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.CallHistoryModel
import unnamed.Callback
import unnamed.FloorScreenModel
import unnamed.MutableValue
import unnamed.PairVenueContinuation
import unnamed.PlatformHelper
import unnamed.PushSettings
import unnamed.SessionStore
import unnamed.VenueJsonParser

/** The launcher activity and the handler of pairing links. It draws no screen of its own. */
class MainActivity : BaseActivity() {
    // lateinit fields are public to Java, like @JvmField ones.
    lateinit var store: SessionStore
    lateinit var api: ApiClient
    // The models the floor and call history screens are handed; they call the paired server.
    lateinit var floorModel: FloorScreenModel
    lateinit var historyModel: CallHistoryModel
    @JvmField val loading = MutableValue(false)
    @JvmField val error = MutableValue(null)
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = SessionStore(getSharedPreferences("venue", MODE_PRIVATE))
        api = ApiClient(store)
        floorModel = FloorScreenModel(api)
        historyModel = CallHistoryModel(api, object : Callback {
            override fun invoke(text: Any?): Any? = Toast.makeText(this@MainActivity, text as String?, Toast.LENGTH_SHORT).show()
        })
        pair(intent)
        // Already paired and not pairing again: register for push.
        if (loading.getValue() == false && store.token.getValue() != null) scope.launch { registerPush() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        pair(intent)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Pairs with the venue named by a pairing link; other intents are left alone. */
    private fun pair(intent: Intent?) {
        val pairing = intent?.dataString?.let { VenueJsonParser.parsePairing(it) } ?: return
        loading.setValue(true)
        error.setValue(null)
        scope.launch {
            PairVenueContinuation(
                pairing.server, pairing.code, store, this@MainActivity,
                getString(R.string.paired_with), getString(R.string.pair_error), getString(R.string.pair_failed),
                loading, error,
            )()
            if (error.getValue() == null) registerPush()
        }
    }

    /** Hands the paired venue this phone's push token, unless push is off or the venue has it. */
    private suspend fun registerPush() {
        suspendCoroutineUninterceptedOrReturn<Any?> {
            PlatformHelper(0).registerDevice(this, PushSettings(store.prefs), api, it)
        }
    }
}
