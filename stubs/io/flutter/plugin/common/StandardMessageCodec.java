// Stand-in for the Flutter engine's StandardMessageCodec: views' args pass as they are here.
package io.flutter.plugin.common;

public class StandardMessageCodec {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
