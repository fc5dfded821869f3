package com.syvimex.app.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvimex.app.R;

/**
 * First-run guide: a ViewPager shows four pages while a red dot slides along a row of grey dots
 * built to match the page count. After layout, the distance between the first two dots is measured
 * into width. onPageScrolled uses width to place the red dot in proportion to the swipe. The enter
 * button shows only on the last page. It sets is_show in the "shangyin" preferences and opens
 * LoginActivity.
 */
public class GuideActivity<NewsUtils> extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager myViewPager;
	private Button mybutton;
	private int [] loopPager={R.drawable.delete,R.drawable.delete,R.drawable.delete,R.drawable.delete};
	private LinearLayout mLinearLayout;
	private View mRedPoint;
	/**
	 * Stays 0 until the first layout pass has run onGlobalLayout, so scrolling before that leaves
	 * the red dot at margin 0.
	 */
	private int width;//两个圆点之间的距离
	protected static final String ServiceGlobal = null;
	protected static final String CacheUtils = null;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		initData();
	}
	private void initData() {
		myViewPager.setAdapter(new MyViewPager());
		mybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// commit writes synchronously, so is_show is stored before this screen finishes.
				sp.edit().putBoolean("is_show", true).commit();
				startActivity(new Intent(GuideActivity.this,LoginActivity.class));
				finish();
			}
		});

		//每一页对应一个圆点
		for(int i=0;i<loopPager.length;i++){
			View point=new View(this);
			point.setBackgroundResource(R.drawable.guide_point_gray);//为点指定形状，或图片或drawable文件
			// Sizes are in raw pixels: each dot is 10x10 and every dot after the first gets a 10
			// px left margin.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10, 10);
			point.setLayoutParams(params);//记得要设置layoutparams
			if(i!=0){
				params.leftMargin=10;
			}

			mLinearLayout.addView(point);
		}
		//（1）先得到视图树
		ViewTreeObserver viewTreeObserver=mLinearLayout.getViewTreeObserver();

		//（2）添加一个事件监听
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				//布局完成后，用前两个圆点的左边界之差算出圆点间距
				width=mLinearLayout.getChildAt(1).getLeft()-mLinearLayout.getChildAt(0).getLeft();
				System.out.println("两点之间的距离"+width);
			}
		});
	}

	private void initView() {
		myViewPager=(ViewPager) findViewById(R.id.myViewPager);
		myViewPager.setOnPageChangeListener(this);
		mybutton=(Button) findViewById(R.id.mybutton);
		mLinearLayout=(LinearLayout) findViewById(R.id.ll_point);
		mRedPoint=findViewById(R.id.point_red);
		sp=getSharedPreferences("shangyin", MODE_PRIVATE);
	}

	/**
	 * Each page is a new ImageView that serves as its own key object. That is why isViewFromObject
	 * compares by identity and destroyItem removes that same view from the container.
	 */
	class MyViewPager extends PagerAdapter{

		@Override
		public int getCount() {
			return loopPager.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView=new ImageView(GuideActivity.this);
			imageView.setBackgroundResource(loopPager[position]);
			Log.e("result",position+"");
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView)object);
		}

	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	//当页面滑动的时候圆点移动
	//它会回调多次，当滑动事件发生的时候，就不断回调，positionoffset基于它前面的一个View,滑动的百分比
	//positionoffsetPixels移动的像素
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		//位置=圆点间距*position+正在滑动的百分比*圆点间距
		int leftmargin=(int)(width*position+width*positionOffset);//动态调节
		RelativeLayout.LayoutParams layoutparams=new RelativeLayout.LayoutParams(
				mRedPoint.getLayoutParams());
		mRedPoint.setLayoutParams(layoutparams);
		//动态调节left的margin
		layoutparams.leftMargin=leftmargin;
	}
	@Override
	public void onPageSelected(int position) {
		// With four pages only index 3 shows the button; GONE on other pages also frees its layout
		// space.
		if(position==loopPager.length-1){
			mybutton.setVisibility(View.VISIBLE);
		}
		else{
			mybutton.setVisibility(View.GONE);//GONE时就不占地
		}
	}
}
