// Stand-in for the GuideView library (com.binioter:guideview, not served by Maven Central):
// collects the settings of a guide overlay that highlights one view.
package com.binioter.guideview;

import android.view.View;

public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 255;
    int highTargetCorner;
    int highTargetPadding;
    boolean overlayTarget;
    boolean outsideTouchable = true;
    OnVisibilityChangedListener listener;

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Opacity of the mask, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.highTargetCorner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        this.highTargetPadding = padding;
        return this;
    }

    /** Whether the highlighted view is covered by the mask too. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** Whether touches pass through the mask to the views under it. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return this;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
