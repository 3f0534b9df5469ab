/*
 * Adds a horizontal progress bar to the given container and, once started, fills it over two
 * seconds. The end of the animation calls hideLoading(true), which hides the container and
 * notifies the listener. hideLoading can also be called earlier, and the hidden flag limits
 * loadingHidden() to one call. setListener must come before the hide for the listener to hear it.
 */
package com.LorsaLia.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The start screen's loading: a progress bar that runs out, after which the loading is hidden and
 * the listener hears loadingHidden() once.
 */
public class LoadingHelper {
    private final RelativeLayout loadingContainer;
    private final ProgressBar progressBar;
    private ILoadingHelperListener listener;
    private ValueAnimator animator;
    private boolean hidden;

    public LoadingHelper(RelativeLayout loadingContainerR) {
        loadingContainer = loadingContainerR;
        // The horizontal style attribute gives a bar that shows its progress rather than a
        // spinner.
        progressBar = new ProgressBar(loadingContainer.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, params);
    }

    public void setListener(ILoadingHelperListener listener) {
        this.listener = listener;
    }

    public void startAnimationOfProgress() {
        // Runs from 0 to the bar's maximum, 100 unless changed, over 2000 ms.
        animator = ValueAnimator.ofInt(0, progressBar.getMax()).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideLoading(true);
            }
        });
        animator.start();
    }

    /** Hides the loading at once; the listener hears loadingHidden() the first time when notify is set. */
    public void hideLoading(boolean notify) {
        // Removing the listeners first stops an early hide from being followed by a second
        // hideLoading from the animation's end.
        if (animator != null) animator.removeAllListeners();
        loadingContainer.setVisibility(View.GONE);
        if (!hidden && notify && listener != null) listener.loadingHidden();
        // Set even when notify is false, so a silent hide also stops any later notification.
        hidden = true;
    }

    public interface ILoadingHelperListener {
        void loadingHidden();
    }
}
