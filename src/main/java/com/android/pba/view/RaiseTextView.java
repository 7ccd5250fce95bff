/*
 * Animates a TextView's number from a start amount, raising it by a given increase and showing two
 * decimals on each frame. withMoney and setDuration are chained before start, which parses both
 * strings and runs a ValueAnimator. playState blocks a second start until the animation reaches
 * its last frame.
 */
package com.android.pba.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 金额上涨显示效果
 */
public class RaiseTextView extends TextView {

	public static final int NUMBER_INT = 1;
	public static final int NUMBER_FLOAT = 2;

	public final static int STATE_RUNNING = 3;
	public final static int STATE_STOPED = 4;

	/**
	 * Both are kept as strings and parsed only in start; toMoney is the increase, not the final
	 * value.
	 */
	private String fromeMoney;
	private String toMoney;

	/**
	 * In milliseconds.
	 */
	private int duration = 2500;
	private DecimalFormat format = new DecimalFormat("0.00");
	private int playState = STATE_STOPED;

	public RaiseTextView(Context context) {
		super(context);
	}

	public RaiseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RaiseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		format = new DecimalFormat("0.00");// float
	}

	public RaiseTextView withMoney(String fromeMoney, String toMoney) {
		this.fromeMoney = fromeMoney;
		this.toMoney = toMoney;
		return this;
	}

	public RaiseTextView setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * float 类型刷新
	 */
	@SuppressLint("NewApi")
	private void runFloat(float start, float end) {
		ValueAnimator ani = ValueAnimator.ofFloat(start, end);
		ani.setDuration(duration);
		ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				setText(format.format(Float.parseFloat(arg0
						.getAnimatedValue().toString())));
				// A fraction of 1 marks the last frame, and from here start can run again.
				if (arg0.getAnimatedFraction() >= 1) {
					playState = STATE_STOPED;
				}
			}
		});
		ani.start();
	}

	/**
	 * 开始动画
	 */
	public void start() {
		// Returns without doing anything while running, when either amount is empty, or below API
		// 11, where ValueAnimator is missing; non-numeric text makes parseFloat throw.
		if (isRunning() || TextUtils.isEmpty(fromeMoney)
				|| TextUtils.isEmpty(toMoney) || !isSDKEnough()) {
			return;
		}
		playState = STATE_RUNNING;
		float start = Float.parseFloat(fromeMoney);
		// For example, withMoney("10", "5.5") counts from 10.00 up to 15.50.
		float end = start + Float.parseFloat(toMoney);
		runFloat(start, end);
	}

	public boolean isSDKEnough() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isRunning() {
		return playState == STATE_RUNNING;
	}
}
