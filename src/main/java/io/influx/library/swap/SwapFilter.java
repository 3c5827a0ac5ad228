package io.influx.library.swap;

/**
 * Navigation interceptor type, listed by SwapDeclare.getIntercept.
 */
public interface SwapFilter {
}
