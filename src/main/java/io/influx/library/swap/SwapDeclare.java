package io.influx.library.swap;

import java.util.List;

/**
 * Implemented by every activity that SwapHandle starts: the params it takes and its filters.
 */
public interface SwapDeclare {

    List<SwapDeclareBean> getDeclares();

    List<SwapFilter> getIntercept();
}
