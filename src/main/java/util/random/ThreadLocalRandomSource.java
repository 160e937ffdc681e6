/*
 * Supplies the calling thread's ThreadLocalRandom as the Random behind RandomSource, after
 * checking that current() returned a non-null value.
 */
package util.random;

import j$.util.concurrent.ThreadLocalRandom;

import java.util.Random;

import checks.NullChecks;
import rng.RandomSource;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkExpressionNotNull("current(...)", current);
        return current;
    }
}
