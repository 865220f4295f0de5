// Stand-in for the Flutter embedding's MessageCodec (the Flutter engine is a host program that no
// registry serves).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
