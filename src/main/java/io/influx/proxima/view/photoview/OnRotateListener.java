package io.influx.proxima.view.photoview;

/**
 * Rotation is in degrees, as for View.setRotation, around the pivot (fx, fy).
 */
interface OnRotateListener {

    /**
     * 接受旋转通知
     *
     * @param rotation    中心点为x,y的旋转角度，对照{@link android.view.View#setRotation(float)}
     * @param fx          x方向的旋转支点
     * @param fy          y方向的旋转支点
     */
    void onRotate(float rotation, float fx, float fy);
}
