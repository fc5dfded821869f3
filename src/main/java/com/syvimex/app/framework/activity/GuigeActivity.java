/*
 * Full-screen viewer that steps through the shared list BaseApplication.list_big_imgurl, starting
 * at the index in the num extra (0 by default). A touch listener moves num with wrap-around and
 * redisplays the image, then posts message 0 so the handler refreshes the 1-based position label,
 * e.g. 1/5.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.application.BaseApplication;

public class GuigeActivity extends BaseActivity {
	ImageView img;
	private TextView textView1;
	BitmapUtils bitmapUtils;
	private int num=0;
	@Override
	public void setContentLayout() {

		setContentView(R.layout.big_img);

	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		num=getIntent().getIntExtra("num", 0);
		img=(ImageView) findViewById(R.id.imgs);
		textView1=(TextView)findViewById(R.id.textView1);
		textView1.setText((num+1) + "/"+BaseApplication.list_big_imgurl.size());
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(img,BaseApplication.list_big_imgurl.get(num));
		img.setOnTouchListener(new View.OnTouchListener() {
			private float startx;
			private float starty;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					startx=event.getX();
					starty=event.getY();
					break;
				case  MotionEvent.ACTION_UP:
					// Only horizontal movement decides the direction; a zero difference, as in a
					// plain tap, takes the else branch and shows the previous image.
					float endx=event.getX();
					event.getY();
					// swipe right shows the next image, otherwise the previous one
					if ((endx-startx)>0) {
						num++;
						// Wraps past the end, e.g. with 3 images num 2 becomes 3 and goes back to
						// 0.
						if (num==BaseApplication.list_big_imgurl.size()) {
							num=0;
						}
						bitmapUtils.display(img,BaseApplication.list_big_imgurl.get(num));
					}else{
						num--;
						// Wraps before the start, e.g. with 3 images num 0 becomes -1 and goes to
						// 2.
						if (num<0) {
							num=BaseApplication.list_big_imgurl.size()-1;
						}
						bitmapUtils.display(img,BaseApplication.list_big_imgurl.get(num));
					}
					handler.sendEmptyMessage(0);
					break;

				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which lets this view receive the later
				// ACTION_UP.
				return true;
			}
		});
		
	}

	@Override
	public void dealLogicAfterInitView() {


	}

	@Override
	public void onClickEvent(View view) {


	}
    Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		textView1.setText((num+1) + "/"+BaseApplication.list_big_imgurl.size());
    	}
    };
}
