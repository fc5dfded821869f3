/*
 * Builds the profile tab: it binds the header, nickname and menu views and makes this fragment the
 * click listener for each of them. On every start it either asks LoginClass.showMy for the user's
 * profile or, when nobody is logged in, shows the t prompt. The profile reply reaches handler case
 * 111, which writes the nickname and avatar into the static img_head and text_nickname fields.
 * Menu clicks open the matching screens, five of them behind the login check. toOvalBitmap is a
 * standalone helper that masks a bitmap to an oval.
 */
package com.syvimex.app.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.RoundImageView;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.activity.MyInformationActivity;
import com.syvimex.app.framework.activity.UiAboutUsActivity;
import com.syvimex.app.framework.activity.UiCollectionActivity;
import com.syvimex.app.framework.activity.UiFeedbackActivity;
import com.syvimex.app.framework.activity.UiIntegralActivity;
import com.syvimex.app.framework.activity.UiOrderActivity;
import com.syvimex.app.framework.activity.UiSettingActivity;
import com.syvimex.app.gogoing.LoginClass;
import com.syvimex.app.login.activity.LoginActivity;
import com.syvimex.app.login.bean.UserInfo;

@SuppressLint("NewApi")
public class My extends Fragment implements View.OnClickListener{
	/**
	 * img_head is static, so the handler writes the avatar through the class name, and each new
	 * inflation replaces the stored view.
	 */
	public static RoundImageView img_head;
	private TextView text_dingdan,t,text_jifen,text_shoucang,
	text_setting,text_yijian,text_aboutus,text_signature;
	public static TextView text_nickname;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fragment_my, container, false);
		findView(messageLayout);
		setLinear();
		return messageLayout;
	}
	private void findView(View v) {
		img_head = (RoundImageView) v.findViewById(R.id.img_head);
		text_dingdan = (TextView)v.findViewById(R.id.text_dingdan);
		text_shoucang = (TextView)v.findViewById(R.id.text_shoucang);
		text_jifen = (TextView)v.findViewById(R.id.text_jifen);
		text_yijian= (TextView)v.findViewById(R.id.text_yijian);
		text_aboutus= (TextView)v.findViewById(R.id.text_aboutus);
		text_setting= (TextView)v.findViewById(R.id.text_setting);
		text_nickname = (TextView) v.findViewById(R.id.text_nickname);
		text_signature = (TextView) v.findViewById(R.id.text_signature);
		t = (TextView)v.findViewById(R.id.t);

	}
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so coming back to the tab after logging in refreshes the
		// header; t is the prompt shown only while logged out.
		if (BaseApplication.baseApplication.isLogin()) {
			new LoginClass(getActivity(), handler).showMy();
			t.setVisibility(View.GONE);
		}else{
			t.setVisibility(View.VISIBLE);
		}
	}
	private void setLinear() {
		img_head.setOnClickListener(this);
		t.setOnClickListener(this);
		text_dingdan.setOnClickListener(this);
		text_jifen.setOnClickListener(this);
		text_shoucang.setOnClickListener(this);
		text_yijian.setOnClickListener(this);
		text_aboutus.setOnClickListener(this);
		text_setting.setOnClickListener(this);
	}
	 /***
	  * 图片的圆角处理
	  */
	 @SuppressLint("ResourceAsColor")
	public Bitmap toOvalBitmap(Bitmap bitmap) {  
	        // The output is ARGB_8888 so the area outside the oval can stay transparent.
	        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);  
	        Paint paint = new Paint();  
	        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());   
	        RectF rectF = new RectF(rect);
	        paint.setAntiAlias(true);  
	        canvas.drawARGB(0, 0, 0, 0);  
	        // Radii of half the width and half the height turn the rounded rect into an ellipse
	        // filling the bounds; a 100x80 bitmap gives radii 50 and 40. This opaque shape becomes
	        // the mask.
	        canvas.drawRoundRect(rectF, bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);  
	        // SRC_IN keeps the source bitmap's pixels only where the mask drawn above is opaque,
	        // so everything outside the oval stays transparent.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	        canvas.drawBitmap(bitmap, rect, rect, paint);  
	        return output;  
	 }
	 @Override
	    public void onClick(View v) {
	        // The header and the UiOrderActivity, UiIntegralActivity, UiCollectionActivity and
	        // UiSettingActivity entries send a logged-out user to LoginActivity instead;
	        // UiFeedbackActivity and UiAboutUsActivity open without a login check.
	        switch (v.getId()) {
	        case R.id.img:
	        	getActivity().finish();
				break;
			case R.id.img_head://个人信息
				if (!BaseApplication.getInstance().isLogin()) {// 返回是否登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					Intent intent = new Intent(getActivity(),MyInformationActivity.class);
					getActivity().startActivity(intent);
				}
				break;
			case R.id.t:
				// performClick runs img_head's listener, so t follows the same login branch as the
				// header.
				img_head.performClick();
				break;
			case R.id.text_dingdan://订单
				if (!BaseApplication.getInstance().isLogin()) {// 返回是否登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					startActivity(new Intent(getActivity(),
							UiOrderActivity.class));
				}
				break;
			case R.id.text_jifen://积分中心
				if (!BaseApplication.getInstance().isLogin()) {// 返回是否登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					startActivity(new Intent(getActivity(),
							UiIntegralActivity.class));
				}
				
				
				break;
			case R.id.text_shoucang://前往收藏
				if (!BaseApplication.getInstance().isLogin()) {// 返回是否登录
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					startActivity(new Intent(getActivity(),
							UiCollectionActivity.class));
				}
				
				break;
			case R.id.text_yijian://前往意见反馈
					startActivity(new Intent(getActivity(),
							UiFeedbackActivity.class));
				
				break;
			case R.id.text_aboutus:
					startActivity(new Intent(getActivity(),
							UiAboutUsActivity.class));
				
				
				break;
			case R.id.text_setting:
					if (!BaseApplication.getInstance().isLogin()) {// 返回是否登录
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}else{
						startActivity(new Intent(getActivity(),
								UiSettingActivity.class));
					}
				break;
			
			default:
				break;
			}
	    }
	    /**
	     * The handler is created in a field initializer with no Looper, so it binds to the Looper
	     * of the thread that builds the fragment; onStart gives this handler to showMy.
	     */
	    private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 111:
					// msg.obj must be a UserInfo. The avatar URL is loaded into img_head by xUtils
					// BitmapUtils. A reply that lands after this tab's screen was closed (as by logging
					// out) is dropped: the static views belong to a newer My tab by then.
					if (getActivity() == null || getActivity().isFinishing()) break;
					UserInfo user = (UserInfo) msg.obj;
					// text_nickname is static, so this writes to whichever view the latest
					// inflation stored.
					My.text_nickname.setText(user.getUser_name());
					// A new BitmapUtils is built for each reply, using the current activity as its
					// Context.
					BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
					bitmapUtils.display(My.img_head, user.getAvatar());
					break;
				default:
					break;
				}
			};
		};
}
