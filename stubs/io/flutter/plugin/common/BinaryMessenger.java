// Stand-in for the Flutter engine's BinaryMessenger; no Dart runs here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
