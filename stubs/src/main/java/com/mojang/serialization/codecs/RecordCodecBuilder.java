// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder: builds plain Codec holders.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private RecordCodecBuilder() {}

    /** The builder function is kept, not run: the stand-in codec encodes nothing. */
    public static <O> Codec<O> create(Function<Instance<O>, ?> builder) {
        return new Codec<>() {};
    }

    public static final class Instance<O> {
        private Instance() {}
    }

    /** A group of one field; apply names the constructor that makes the record from it. */
    public static final class P1<O, A> {
        public P1() {}
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<A, O> constructor) { return new RecordCodecBuilder<>(); }
    }
}
