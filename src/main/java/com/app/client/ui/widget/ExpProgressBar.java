/*
 * A LinearLayout widget that inflates a layout holding a text label and a progress bar.
 * updateProgress drives a countdown from time stamps, while progressHandler animates currentValue
 * toward maxValue in steps, capped by limitValue. formatTime renders remaining seconds as mm:ss.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelio.wow.R;

import app.ui.util.ResourceUtils;

public class ExpProgressBar extends LinearLayout {
	
	/** 最大值 */
    public int maxValue;
    /** 当前值 */
    public float currentValue;
    /** 极限值 */
    public float limitValue;
    /** 步值 */
    public float stepValue;
    
    public int styleResId;
    
    
    public ProgressBar progressBar;
    
	public ExpProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public ExpProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Attribute index 0 picks the progress drawable, falling back to the default style; it is
		// read before initView, which applies styleResId.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpProgressBar, defStyle, 0);
		styleResId = ta.getResourceId(0, R.drawable.gvv_exp_progress_bg_style);
		initView(context);
	}

	/**
	 * 更新进度
	 * @param start 开始时间
	 * @param current 当前时间
	 * @param end 结束时间
	 */
	public void updateProgress(long start, long current, long end){
		// The bar shows remaining time: start 0, current 30, end 100 gives max 100, progress 70
		// and text "01:10".
		int max = (int) (end - start);
		progressBar.setMax(max);
		int progress = (int) (current - start);
		progressBar.setProgress(max - progress);
		expText.setText(formatTime(end - current));
	}
	
	private void initView(Context context) {
		View view = View.inflate(context, R.layout.gvv_exp_progress_bar_view, this);
		expText = view.findViewById(R.id.exp_text);
		progressBar = view.findViewById(R.id.progress_bar);
		progressBar.setProgressDrawable(ResourceUtils.getDrawable2(styleResId));
	}
    
    /** 进度动画 */
    public Handler progressHandler = new Handler(){
        public void dispatchMessage( Message msg ){
            switch( msg.what ){
                case 0:{
                    // Each what-0 message adds stepValue, clamps the result to maxValue and
                    // limitValue, and reposts itself after 50 ms; once currentValue reaches
                    // limitValue while still below maxValue, no further message is posted.
                    if(maxValue > currentValue){
                    	if (limitValue > currentValue){
                        	currentValue += stepValue;
                        	if(currentValue > maxValue){
                            	currentValue = maxValue;
                            }
                        	if (currentValue > limitValue) {
                        		currentValue = limitValue;
    						}
                            progressBar.setProgress((int)currentValue);
                            this.sendEmptyMessageDelayed(0, 50);
                        }
                    }else{
                        // Reached when currentValue is already at or above maxValue.
                        this.sendEmptyMessageDelayed(1, 800);
                    }
                    
                    break;
                }
            }
        }
    };
    
    public TextView expText;
    
    
    /**
     * 格式化时间,如100变为01:40
     * 
     * @param time
     *            时间
     * @return 例如01:40,如果不为正返回00:00
     */
    public static String formatTime(long time) {
    	// Zero or negative time gives "00:00".
    	if(time > 0){
	        int second = (int) (time % 60);
	        // Hours are dropped: 3700 gives minute 61 % 60 = 1 and second 40, so "01:40".
	        int minute = (int) (time / 60) % 60;
	        
	        String minuteString = minute<10 ? ("0" + minute) : ("" + minute);  
	        String secondString = second<10 ? ("0" + second) : ("" + second);  
	        
	        return minuteString+":" + secondString;
    	}else{
    		return "00:00";
    	}
    }
    
}
