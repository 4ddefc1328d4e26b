package com.google.gson.internal.l;

import com.google.gson.s;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Resolve the possible runtime type of the provided object to choose the correct
 * adapter at runtime.
 */
final class m<T> extends s<T> {
  /**
   * Fields keep the constructor arguments unchanged. b is used for every read and is the fallback
   * for writes.
   */
  private final com.google.gson.e_2 a;
  private final s<T> b;
  private final Type c;

  m(
      com.google.gson.e_2 gson, s<T> delegate, Type declaredType) {
    this.a = gson;
    this.b = delegate;
    this.c = declaredType;
  }

  @Override public T a(com.google.gson.stream.a_2 in) {
    return b.a(in);
  }

  @Override public void a(
      com.google.gson.stream.c_2 out, T value) throws IOException {
    // Use the adapter for the runtime type, unless it is an i.b_2 adapter
    // while the adapter for the declared type is not.

    s chosen = b;
    Type runtimeType = a(c, value);
    // This is an identity check. It is false when value is null or its class is the declared class
    // itself, and then b is used without a lookup.
    if (runtimeType != c) {
      s runtimeTypeAdapter = a.a(com.google.gson.v.a_2.b(runtimeType));
      if (!(runtimeTypeAdapter instanceof i.b_2)) {
        chosen = runtimeTypeAdapter;
      } else if (!(b instanceof i.b_2)) {
        chosen = b;
      } else {
        chosen = runtimeTypeAdapter;
      }
    }
    chosen.a(out, value);
  }

  /**
   * Finds a compatible runtime type if it is more specific
   */
  private Type a(Type type, Object value) {
    // Only a declared Object, type variable or plain class is narrowed. Parameterized and other
    // Type forms stay as declared.
    if (value != null
        && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>)) {
      type = value.getClass();
    }
    return type;
  }
}
