/*
 * Full-screen image browser. It reads the image list ("al", a list of String arrays) and the start
 * position ("index") from the intent and feeds them to a ViewPager through ImagePagerAdapter. A
 * title shows the 1-based position and the total, and PageChangeListener keeps it current. The
 * back button closes the activity, and a tap on the pager toggles the header.
 */
package com.cylalix.miaozhao.scaleimage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.util.AppLog;

import java.util.ArrayList;

/**
 * 图片全屏显示
 */
public class ImageZoomFragmentActivity extends FragmentActivity {
	ViewGroup headView;
	TextView titleText;
	/**
	 * Each element's item 0 is logged in onCreate as the image path.
	 */
	ArrayList<String[]> imageList;
	private ViewPager viewPager;
	//当前显示的图片在图片数组的位置
	private int currentIndex;
    //图片来源模式：0为聊天图片缓存目录，1为默认缓存目录
	static int sourceMode=0;
	private View headLeftButton;
	
	public View getHeadView() {
		return headView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imagezoom);
		
		headView = (ViewGroup) findViewById(R.id.head_title);
		titleText = (TextView) findViewById(R.id.title_text);
		currentIndex = getIntent().getIntExtra("index", 0);
		// The intent must carry this extra; a null list fails in the loop below.
		imageList = (ArrayList<String[]>) getIntent().getSerializableExtra("al");
		for(int i=0;i<imageList.size();i++){
        	 String[] url_array=imageList.get(i);
			 AppLog.logError("**--url_array--"+url_array[0]);		
		}
		
		viewPager = (ViewPager) findViewById(R.id.activity_imagezoom_viewpager);
		viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageList));
		//设置viewPager当前打开的页码
		viewPager.setCurrentItem(currentIndex);
		
		// Example: index 2 with 5 images shows 3 and 5.
		titleText.setText("第" + (currentIndex + 1) + "张，共"
                + imageList.size() + "张");
		headLeftButton = findViewById(R.id.btn_headLeft);
		headLeftButton.setVisibility(View.VISIBLE);
		headLeftButton.setOnClickListener(new CloseClickListener(this));
		viewPager.setOnClickListener(new ToggleClickListener(this));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	@Override
	protected void onDestroy() {
		// ToggleClickListener checks headView for null, so clearing it here turns later clicks
		// into no-ops.
		headView = null;
		titleText = null;
		super.onDestroy();
	}
	
}
