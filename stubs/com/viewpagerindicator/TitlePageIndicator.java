/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (the library's versions with TitleProvider
 * are not served as a jar): a bar over a ViewPager whose adapter is a TitleProvider. It shows the
 * current page's title in the middle with the titles of the pages beside it at its sides, and
 * passes the pager's page changes on to its own listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mPadding;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(16 * density);
		mPadding = (int) (10 * density);
	}

	public void setViewPager(ViewPager view) {
		if (!(view.getAdapter() instanceof TitleProvider)) {
			throw new IllegalStateException("The ViewPager's adapter must be a TitleProvider.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	/**
	 * Scroll progress is only passed on here, so the titles stay put during a drag and change at
	 * onPageSelected, where the library slides them with the scroll offset.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mPaint.descent() - mPaint.ascent()) + 2 * mPadding;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter().getCount() == 0) {
			return;
		}
		TitleProvider titles = (TitleProvider) mViewPager.getAdapter();
		int count = mViewPager.getAdapter().getCount();
		int current = Math.min(mCurrentPage, count - 1);
		float y = mPadding - mPaint.ascent();

		// Colours, bold weight and text size are fixed in this stub, where the library takes them
		// from its styled attributes.
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title(titles, current), getWidth() / 2f, y, mPaint);

		mPaint.setColor(Color.GRAY);
		mPaint.setTypeface(Typeface.DEFAULT);
		if (current > 0) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(title(titles, current - 1), mPadding, y, mPaint);
		}
		if (current < count - 1) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(title(titles, current + 1), getWidth() - mPadding, y, mPaint);
		}
	}

	private static String title(TitleProvider titles, int position) {
		String title = titles.getTitle(position);
		return title == null ? "" : title;
	}
}
