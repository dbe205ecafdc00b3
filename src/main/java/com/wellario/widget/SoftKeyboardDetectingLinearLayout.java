package com.wellario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells when the soft keyboard comes up or goes away: the window resizes the
 * layout, and a layout made shorter than it was means the keyboard is up.
 */
public class SoftKeyboardDetectingLinearLayout extends LinearLayout {

	public interface SoftKeyboardVisibilityListener {
		void onSoftKeyboardVisibilityChanged(boolean isVisible);
	}

	private SoftKeyboardVisibilityListener mListener;
	private boolean mKeyboardVisible = false;

	public SoftKeyboardDetectingLinearLayout(Context context) {
		super(context);
	}

	public SoftKeyboardDetectingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoftKeyboardVisibilityListener(SoftKeyboardVisibilityListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();
		if (actualHeight > 0 && proposedHeight != actualHeight) {
			boolean visible = proposedHeight < actualHeight;
			if (visible != mKeyboardVisible) {
				mKeyboardVisible = visible;
				if (mListener != null) {
					mListener.onSoftKeyboardVisibilityChanged(visible);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
