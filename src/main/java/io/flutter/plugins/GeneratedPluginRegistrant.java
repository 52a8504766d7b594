package io.flutter.plugins;

import com.lee.strom.stormutil.StormUtilPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's plug-ins; the Flutter tool writes this file into the app.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(PluginRegistry registry) {
        StormUtilPlugin.registerWith(registry.registrarFor("com.lee.strom.stormutil.StormUtilPlugin"));
    }
}
