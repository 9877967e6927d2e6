// Stand-in for Mojang's com.mojang.serialization.Codec: a named holder (nothing is encoded here).
package com.mojang.serialization;

public interface Codec<A> {
}
