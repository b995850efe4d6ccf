/*
 * Draws a vertical section index beside a host ListView and lets touches on it jump the list to a
 * section. It is not a view itself, so the owner must forward draw, touch, size-change and scroll
 * events to the matching methods. A four-state fade cycle (hidden, fading in, shown, fading out)
 * is driven by setState and a Handler that re-posts message 0, updates animProgress and
 * invalidates the ListView. The invalidation in turn leads the owner to call draw again. Labels
 * and section positions come from the SectionIndexer that setAdapter takes from the adapter.
 */
package com.dalvera.user.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dalvera.user.adapter.SectionedListAdapter;

public class SectionIndexBar
{
	// 外观定制参数
	private float density;
	private float scaledDensity;
	/**
	 * Track width in pixels, set to 30 dp by the constructor; labels are centred within it.
	 */
	private float itemWidth; 
	/**
	 * Gap around the track and its labels, replaced with 1 dp by the constructor.
	 */
	private float inset = 1;
	private float cornerRadius;
	
	// 控件状态
	private Paint bgPaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * Set by setIndexEnabled; it only decides whether the track background is drawn, while labels
	 * still draw whenever state is non-zero.
	 */
	private boolean visible;
	private int trackColor = Color.WHITE;
	private int textColor = Color.WHITE;

    //  0         不可用
    //  1         被激活中, 正在渐变为2
    //  2         正常激活
    //  3         被隐藏中, 正在渐变为0
	private int state = 0; 		
	
	/**
	 * Host size, overwritten by onSizeChanged and used to centre the bubble.
	 */
	private int viewWidth = 1080;	
	private int viewHeight = 700;

	/**
	 * Section under the finger, or -1 when no touch is in progress, in which case no bubble is
	 * drawn.
	 */
	private int selectedIndex = -1;
	/**
	 * Fade level from 0 (invisible) to 1 (opaque) that scales the track and label alpha.
	 */
	private float animProgress; 	
	private boolean autoHide = false;
	/**
	 * Stays true from a DOWN inside the track until UP, so MOVE events are still claimed after the
	 * finger leaves the track.
	 */
	private boolean touching = false;
	private RectF trackRect;
	private ListView listView = null;
	private SectionIndexer sectionIndexer = null;
	private String[] sections = null;

	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (state) {
				case 1:
					// 模糊算法
					animProgress += (1-animProgress)*.20;
					// Each step closes 20% of the gap to 1, giving 0.2, 0.36, 0.488 and so on.
					// After 11 steps the value is 1 - 0.8^11 ≈ 0.914, which passes 0.9 and snaps
					// to 1.
					if (animProgress > .9)
					{
						animProgress = 1;
						setState(2);
					}
					listView.invalidate(); 	// 通知控件重绘自身
					// Posted even after switching to state 2, so the next run lands in case 2 and
					// can start the auto-hide countdown.
					scheduleStep(10);		// 延时重新执行这个方法
					break;
				case 2:
					// Entering state 3 posts its first fade step 3000 ms later, so the index stays
					// fully visible for three seconds.
					if (autoHide) setState(3);
					break;
				case 3:
					// 模糊算法
					animProgress -= animProgress*.20;
					// Mirror of the fade-in: progress shrinks by 20% per step and drops below 0.1
					// after 11 steps (0.8^11 ≈ 0.086). The step posted after reaching state 0
					// falls into the default branch and ends the loop.
					if (animProgress < .1) {
						animProgress = 0;
						setState(0);
					}
					listView.invalidate();
					scheduleStep(10);
					break;
				default:
					return;
			}
		}
	};
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Android上下文
	 * @param listView
	 *            用于索引查询的ListView
	 */
	public SectionIndexBar(Context context, ListView listView)
	{
		this.density = context.getResources().getDisplayMetrics().density;
		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.listView = listView;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

        // 初始化数据因素
		setAdapter(this.listView.getAdapter());
		// Sizes are given in dp and converted to pixels with the screen density.
		this.itemWidth = 30*density;
		this.inset = 1*density;
		this.cornerRadius = 5*density;

        // 初始化画笔相关
		bgPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12*scaledDensity);

		float displayHeight = display.getHeight();
		float displayWidth = display.getWidth();
		// Provisional track rectangle built from the display size; onSizeChanged replaces it using
		// the host's own size.
		trackRect = new RectF(displayWidth - inset - itemWidth, inset*20, inset*22, displayHeight - inset*20);
	} // init

	/**
	 * 画出索引轨迹
	 * 
	 * @param c
	 *            Canvas
	 */
	public void drawTrack(Canvas c)
	{
		bgPaint.setColor(trackColor);
		// Track alpha peaks at 64 of 255 when fully faded in, so the background stays translucent.
		bgPaint.setAlpha((int) (64 * animProgress));
		c.drawRoundRect(trackRect, 5*density, 5*density, bgPaint);
	} // drawTrack

	/**
	 * 画出文字列表
	 * 
	 * @param c
	 *            Canvas
	 */
	public void drawSections(Canvas c)
	{
		textPaint.setColor(textColor);
		textPaint.setAlpha((int) (255 * animProgress));
		textPaint.setTextSize(30);

		// The track height minus both insets is split into equal slots, one per section, and
		// sectionAt uses the same split. For example, a 700 px track with 1 px insets and 26
		// sections gives slots of about 26.85 px.
		float sectionHeight = (trackRect.height() - 2 * inset) / sections.length;
        Log.e("侧边栏", "sectionHeight: "+sectionHeight);
		float textHeight = textPaint.descent() - textPaint.ascent();
		// Half the spare slot height centres each label vertically. Subtracting the negative
		// ascent moves the baseline down from the top of the text box.
		float textPadding = (sectionHeight - textHeight) / 2;
		
		int i = 0;
        //遍历字母
		while (i < sections.length) {
			// Each label is centred horizontally within itemWidth.
			c.drawText(sections[i],
					trackRect.left + (itemWidth - textPaint.measureText(sections[i])) / 2,
					inset + trackRect.top + i*sectionHeight + textPadding - textPaint.ascent(),
					textPaint);
			i++;
		}
	} // drawSections

	/**
	 * 画出当前选中索引的气泡
	 * 
	 * @param c
	 *            Canvas
	 */
	public void drawBubble(Canvas c)
	{
		// The bubble is shown only while a touch has selected a section.
		if (selectedIndex >= 0)
		{
			Paint bubblePaint;	// 绘制气泡的画笔
			Paint textPaint; 	// 绘制文本的画笔
			
			bubblePaint = new Paint();
			bubblePaint.setColor(Color.BLACK);
			bubblePaint.setAlpha(96);
			bubblePaint.setAntiAlias(true);
			bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(50*scaledDensity);
			float textWidth = textPaint.measureText(sections[selectedIndex]);
			// The bubble is a square whose side is the text height plus twice the corner radius,
			// centred in the host view.
			float desiredHeight = cornerRadius*2 + textPaint.descent() - textPaint.ascent();
			RectF rect = new RectF(
					(viewWidth - desiredHeight)/2,
					(viewHeight - desiredHeight)/2,
					(viewWidth - desiredHeight)/2 + desiredHeight,
					(viewHeight - desiredHeight)/2 + desiredHeight);
			c.drawRoundRect(rect, 5*density, 5*density, bubblePaint);
			c.drawText(sections[selectedIndex], rect.left + (desiredHeight-textWidth)/2 - 1, rect.top + cornerRadius - textPaint.ascent() + 1, textPaint);
		}
	} // drawBubble

	/**
	 * 画出索引
	 * 
	 * @param c
	 *            Canvas
	 */
	public void draw(Canvas c)
	{
		// Nothing is drawn while hidden.
		if (state == 0) return;
		if (visible) drawTrack(c);
		// The bubble and labels index into sections, so both are skipped when the adapter supplied
		// none.
		if (sections != null && sections.length > 0) {
			drawBubble(c);
			drawSections(c);
		}
	} // draw
	
	/**
	 * 点击事件处理
	 * 
	 * @param event
	 *            
	 * @return is handled
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			// A DOWN is claimed only when the index is already showing and the touch lands in the
			// track. Jumping to state 2 cancels any fade in progress.
			if (state != 0 && isInTrack(event.getX(), event.getY()))
			{		// 激活索引显示
				setState(2);
				touching = true;
				selectedIndex = sectionAt(event.getY());
                // Scrolls the list to the first item of the touched section.
                listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching)
			{
				if (isInTrack(event.getX(), event.getY()))
				{
					selectedIndex = sectionAt(event.getY());
                    listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				} // if
				// MOVE is consumed for the whole touch; outside the track the selection simply
				// stays where it was.
				return true;
			} // if
			break;
		case MotionEvent.ACTION_UP:
			if (touching)
			{
				touching = false;
				selectedIndex = -1;
			} // if
			// On release, an auto-hiding index starts its three-second countdown to fading out.
			if (autoHide && state == 2) setState(3);
			break;
		default:
			break;
		} // switch
		return false;
	} // onTouchEvent

    /**
     * 滚动 调用
     */
    public void onScroll() {
        // Scrolling starts a fade-in from hidden. While fading out, re-entering state 3 resets
        // progress to 1 and restarts the 3000 ms delay.
        if (state == 0) setState(1);
        else if (state == 3) setState(3);
    }
	
	
	/**
	 * 切换状态
	 * 
	 * @param s
	 *            新状态(0~3)
	 */
	private void setState(int s)
	{
		// Values outside 0 to 3 are ignored. Every transition either cancels message 0 or
		// reschedules it, so at most one step is ever pending.
		if (s < 0 || s > 3) return;
		switch (state = s)
		{
		case 0:
			animHandler.removeMessages(0);
			break;
		case 1:
			animProgress = 0;
			scheduleStep(0);
			break;
		case 2:
			animHandler.removeMessages(0);
			break;
		case 3:
			animProgress = 1;
			scheduleStep(3000);
			break;
		default:
			break;
		} // switch
	} // setState
	
	// 代理OnSizeChanged
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w;
		viewHeight = h;
		// The track sits 1 dp in from the right edge, is itemWidth wide, and keeps 20 dp of margin
		// above and below.
		trackRect = new RectF(w - inset - itemWidth, inset*20, w - inset, h - inset*20);
	}

	// 设置索引可见性
	public void setIndexEnabled(boolean v)
	{
		visible = v;
	}
	
	public void setTextColor(int color) {
		textColor = color;
	}
	
	// 隐藏索引
	public void hideIfVisible()
	{
		if (state == 2) setState(3);
	}
	
	// 设置适配器
	public void setAdapter(Adapter adapter)
	{
		// A SectionIndexer adapter is used directly, and a SectionedListAdapter supplies its
		// indexer through getIndexer. Any other adapter leaves the previous indexer and sections
		// in place.
		if (adapter instanceof SectionIndexer)
		{
			sectionIndexer = (SectionIndexer) adapter;
			// The cast requires the indexer's sections to be a String array.
			sections = (String[]) sectionIndexer.getSections();
		}
		else if (adapter instanceof SectionedListAdapter)
		{
		    sectionIndexer = ((SectionedListAdapter)adapter).getIndexer();
        	sections = (String[]) sectionIndexer.getSections();
        } // if
	} // setAdapter
	
	// 设置渐隐闪烁
	public void setAutoHide(boolean value)
	{
		autoHide = value;
	}
	
	// 检测轨迹区域内
	private boolean isInTrack(float x, float y)
	{
		// Only the left edge and the vertical extent are tested.
		return x >= trackRect.left && y >= trackRect.top && y <= trackRect.top + trackRect.height();
	} // isInTrack
	
	// 获取选中位置对应的字符序号
	private int sectionAt(float y)
	{
		if (sections == null || sections.length == 0) return 0;
		// Touches above or below the label area clamp to the first or last section. For example,
		// with track top 20, inset 1 and 26.85 px slots, y = 100 gives (100 - 21) / 26.85 ≈ 2.94,
		// which truncates to section 2.
		if (y < trackRect.top + inset) return 0;
		else if (y >= trackRect.top + trackRect.height() - inset) return sections.length - 1;
		else return (int) ((y - trackRect.top - inset) / ((trackRect.height() - 2*inset) / sections.length));
	}
	
	// 定时调用
	private void scheduleStep(long time)
	{
		// Removing first keeps a single pending step. The deadline is measured in uptime, so a
		// delay of 0 runs on the handler's next pass.
		animHandler.removeMessages(0);
		animHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + time);
	}
}
