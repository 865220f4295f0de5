// Stand-in for the Flutter embedding's PluginRegistry (the Flutter engine is a host program that no
// registry serves): adding a plugin attaches it to the engine's messenger.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public class PluginRegistry {
    private final BinaryMessenger binaryMessenger;

    public PluginRegistry(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    /**
     * A duplicate attaches again; Flutter's ignores it.
     */
    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(binaryMessenger));
    }
}
