package com.talvezo.grainapp

import com.talvezo.dlblekey.AppLock
import com.talvezo.dlblekey.AppLockPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    // DartSide calls setup() on this activity, so the plugin is added before the first LockHostApi
    // call.
    super.configureFlutterEngine(flutterEngine)
    // The dlblekey plugin is the fuller of the two copies; it answers Dart through the engine's messenger.
    flutterEngine.plugins.add(AppLockPlugin(application, AppLock.LockFlutterApi(flutterEngine.dartExecutor)))
  }
}
