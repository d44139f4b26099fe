/*
 * Generic one-way conversion from T to R, plus a factory whose default methods return null,
 * meaning no converter for that type.
 */
package com.mivaro.snlive.chat.converter;

import java.lang.reflect.Type;

public interface Converter<T, R> {
    R convert(T value);

    public abstract class Factory {
        public Converter<String, ?> stringConverter(final Type type) {

            return null;
        }

        public Converter<byte[], ?> bytesConverter(final Type type) {
            return null;
        }
    }
}
