/*
 * A horizontal knob drawn centred over a background bitmap that the user can drag sideways. Touch
 * handling records the drag offset in moveX and the pressed flag in OnSlip, and each event
 * triggers a redraw. onDraw reads that shared state, limits the offset to half the knob width and
 * reports it to listeners once it passes a small threshold. On release, a ScrollBackTask runs on
 * the thread service and walks the offset back to zero in small steps, posting each step through
 * mHandler so listeners are notified for every step until the knob is centred again.
 */
package com.dratevik.wildbirds.modules.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;

public class ControlButton extends View  implements View.OnTouchListener{
	private Bitmap control_btn_bg;
	Bitmap control_btn;
	private float downX;
	private float nowX;
	private float moveX;
	
	/**
	 * Offsets within plus or minus 3 pixels are drawn but are not reported to listeners from
	 * onDraw.
	 */
	private float moveThreshold = 3;
	
	/**
	 * 在手指弹起回到中间的位置时每步移动的距离
	 */
	private int baseSpeed = 4;
	
	//按下状态
	private boolean OnSlip = false;
	
	/**
	 * Carries each scroll-back step from the worker task to the listener callback, and is
	 * destroyed when the view is detached.
	 */
	private SafeHandler mHandler = new SafeHandler();
	private ArrayList<OnChangedListener> changedListener = new ArrayList<OnChangedListener>();
	
	public ControlButton(Context context) {
		super(context);
		init();
	}
	
	public ControlButton(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	private void init() {
		control_btn = BitmapFactory.decodeResource(getResources(), R.drawable.cS);
		control_btn_bg = BitmapFactory.decodeResource(getResources(), R.drawable.cR);
		setOnTouchListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.destroy();
		if (control_btn != null && !control_btn.isRecycled()) {
			control_btn.recycle();
		}
		if (control_btn_bg != null && !control_btn_bg.isRecycled()) {
			control_btn_bg.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		//默认居中
		float btn_x = 0;
		
		//按下状态
		if(OnSlip){
			// Clamp example: with a knob 80 pixels wide, a drag of 55 is drawn and reported as 40.
			// With an odd width of 81, integer division also gives 40.
			btn_x = moveX;
			if(btn_x <= -control_btn.getWidth()/2){ //向左最多移动半个按钮宽度
				btn_x = -control_btn.getWidth()/2;
			}else if(btn_x >= (control_btn.getWidth()/2)){   //向右最多移动半个按钮宽度
				btn_x = control_btn.getWidth()/2;
			}
			
			if (btn_x >= moveThreshold ||
					btn_x <= -1 * moveThreshold) {
				onChanged(btn_x,control_btn.getWidth());
			}
		}
		// The background is centred in the view, and the knob is centred and then shifted by
		// btn_x.
		canvas.drawBitmap(control_btn_bg, (getWidth()-control_btn_bg.getWidth())/2, 0, paint);
		canvas.drawBitmap(control_btn, (getWidth()-control_btn.getWidth())/2+btn_x, 0, paint);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the knob's horizontal span, or below the background height,
				// returns false, so no drag starts and the rest of that gesture is not delivered
				// here.
				if(event.getX()<(getWidth()-control_btn.getWidth())/2||
						event.getX()>(getWidth()-control_btn.getWidth())/2+control_btn.getWidth()	|| 
						event.getY()>control_btn_bg.getHeight())
					return false;
				OnSlip = true;
				downX = event.getX();
				nowX = downX;
				break;
				
			case MotionEvent.ACTION_MOVE:
				nowX = event.getX();
				moveX = nowX - downX;
				break;
				
			case MotionEvent.ACTION_UP:
				((IThread) ServiceProxyFactory.getBaseProxy()
				.getProxy("thread")).execute(
				new ScrollBackTask(moveX), "ControlButton");
				// moveX is reset and the pressed flag cleared only after its last value has been
				// handed to the task, so the redraw below draws the knob centred and reports
				// nothing.
				moveX = 0;
				OnSlip = false;
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}
	
	public void registerOnChangedListener(OnChangedListener listener){
		changedListener.add(listener);
	}
	
	public void unregisterOnChangedListener(OnChangedListener listener){
		changedListener.remove(listener);
	}
	
	/**
	 * 广播事件 
	 * @param offSet
	 * @param width
	 */
	final void onChanged( float offSet,final float width){
		for(OnChangedListener change:changedListener){
			change.onPositionChanged(offSet, width);
		}
	}
	
	/**睡眠*/
	private void sleep( long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			WBLog.logException(e);
		}
	}
	
	class ScrollBackTask implements Runnable {
		float offset;
		
		public ScrollBackTask(float offset) {
			this.offset = offset;
		}
		
		@Override
		public void run() {
			// The start is clamped to half the knob width: with width 80, an offset of -60 starts
			// at -40, and an offset of 25 starts at 25.
			float distance = control_btn.getWidth() / 2;
			if (offset <= -distance) {
				distance = -distance;
			} else if (offset >= distance) {
			} else {
				distance = offset;
			}
			int baseSpeed;
			// A start of exactly 0 takes the negative step, becomes 4, is clamped back to 0, and
			// posts a single 0.
			if (distance > 0) {
				baseSpeed = ControlButton.this.baseSpeed;
			} else {
				baseSpeed = -1 * ControlButton.this.baseSpeed;
			}
			float position = distance;

			while (true) {
				// Trace: starting at 10 with a step of 4 gives 6, then 2, then -2 clamped to 0, so
				// the values 6, 2 and 0 are posted with a 15 millisecond pause between them.
				position -= baseSpeed;
				if (baseSpeed > 0 && position <= 0) {
					position = 0;
				}
				if (baseSpeed < 0 && position >= 0) {
					position = 0;
				}
				final float value = position;
				// Each step is posted through mHandler instead of calling onChanged on the worker
				// thread; value is copied into a final local because position keeps changing.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onChanged(value,control_btn
								.getWidth());
					}

				});
				if (position == 0) {
					return;
				}
				sleep(15);
			}
		}
	}
	
	/**
	 * Receives the knob offset from centre and the knob width, so a listener can scale the offset.
	 */
	public interface OnChangedListener {
		//滚动位置改变的时候回调
		public void onPositionChanged(float offset, float width);
	}
	
}
