// Stand-in for the Flutter engine's io.flutter.app.FlutterActivity: an Activity and a PluginRegistry
// whose registrars hand out this activity and its messenger, the channel to the Dart side.
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {

    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }
        };
    }
}
