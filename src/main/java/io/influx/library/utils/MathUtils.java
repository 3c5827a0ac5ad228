package io.influx.library.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * The value rounded half-up to scale decimals, e.g. (4.995f, 2) gives 5.0f.
     */
    public static float exactFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
