package ixmetec.chronicbrowser.helpers;

import java.util.Random;

public class RandomEnumFinder {

    private static final Random random = new Random();

    private RandomEnumFinder() {
    }

    /**
     * Returns one of the constants of the enum, picked at random.
     */
    public static <T extends Enum<T>> T randomEnum(Class<T> enumClass) {
        T[] values = enumClass.getEnumConstants();
        return values[random.nextInt(values.length)];
    }
}
