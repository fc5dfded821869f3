/*
 * Store page. StoreClass is given this screen's handler and BitmapUtils; it fills the header views
 * and is asked for a first page of works. The two grids are filled from handler messages. Message
 * 0 builds one heart icon per num for the first grid, and message 2 takes the works list for
 * grid_zuopin. Each one sets its flag and posts 3, and the progress dialog closes only once both
 * have arrived, in either order. Tapping a work opens its detail screen by id.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.adapter.StoreAda;
import com.syvimex.app.framework.adapter.StoreAdapter;
import com.syvimex.app.framework.bean.SD;
import com.syvimex.app.gogoing.StoreClass;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity{
	private TextView text_store_name,text_1moon,text_3moon,text_des_name,text_more,text_about_name;
	private GridView grid_zuopin;
	private ImageView img,store_img,item_img;
	private WindowManager wm;
	private int width;
	private RelativeLayout rela;
	private GridView gridView;
	private StoreClass sc;
	/**
	 * Read when message 0 arrives to decide how many heart icons the first grid shows; being
	 * public static, it can be set from outside this class before then.
	 */
	public static  int num=0;
	private BitmapUtils utils;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String code=(String)msg.obj;
				List<Integer> list=new ArrayList<Integer>();
				// One identical heart drawable per count, e.g. num 3 gives three entries for
				// StoreAda.
				for (int i = 0; i < num; i++) {	
					list.add(R.drawable.icon_heart);
				}
				
				StoreAda storeAda=new StoreAda(list, StoreActivity.this);
				gridView.setAdapter(storeAda);
				
				isOne=true;
				handler.sendEmptyMessage(3);
				break;
			case 2:
				// Stored in the field because the item click listener reads it by position; it is
				// assigned before the adapter is set, so every clickable item has an entry.
				list_sd=(List<SD>) msg.obj;
				
				// Half the screen width in pixels goes to the adapter, e.g. a 1080-pixel display
				// passes 540.
				StoreAdapter storeAdapter=new StoreAdapter(list_sd, StoreActivity.this,(width/2));
				grid_zuopin.setAdapter(storeAdapter);
				isTwo=true;
				handler.sendEmptyMessage(3);
				break;
			case 3:
				// Message 3 arrives once per completed grid; the first arrival sees only one flag
				// true and does nothing.
				if(isOne&&isTwo){
					PromptManager.closeProgressDialog();
					
				}
				break;

			default:
				break;
			}
		};
		
	};
	private boolean isOne=false;
	private boolean isTwo=false;
	List<SD> list_sd;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_store);
	}

	@Override
	public void dealLogicBeforeInitView() {
		wm = getWindowManager(); 
		// Display width in pixels, read before initView and later halved for the works grid
		// adapter.
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void initView() {
		img=(ImageView) findViewById(R.id.img);
		rela=(RelativeLayout) findViewById(R.id.rela);
		gridView=(GridView) findViewById(R.id.gridView);
		store_img=(ImageView) findViewById(R.id.store_img);
		item_img=(ImageView) findViewById(R.id.item_img);
		text_store_name=(TextView) findViewById(R.id.text_store_name);
		text_1moon=(TextView) findViewById(R.id.text_1moon);
		text_3moon=(TextView) findViewById(R.id.text_3moon);
		text_des_name=(TextView) findViewById(R.id.text_des_name);
		text_more=(TextView) findViewById(R.id.text_more);
		text_about_name=(TextView) findViewById(R.id.text_about_name);
		grid_zuopin=(GridView) findViewById(R.id.grid_zuopin);
	}

	@Override
	public void dealLogicAfterInitView() {
		utils=new BitmapUtils(StoreActivity.this);
		sc=new StoreClass(StoreActivity.this, handler,utils);
		// Cases 0 and 2 of the handler consume the two grid results, with case 2 expecting a
		// List<SD> in msg.obj.
		sc.getStore(store_img, text_store_name, text_1moon, text_3moon, item_img, text_des_name, text_about_name);
		sc.getStoreUi(1, 6, "oDate");
		img.setOnClickListener(this);
		text_more.setOnClickListener(this);
		grid_zuopin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, used as an index into the same list_sd that backs
				// grid_zuopin's adapter.
				startActivity(new Intent(StoreActivity.this, UIDetailActivity.class).putExtra("id", list_sd.get(arg2).getId()));
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.img:
			finish();
			break;
		case R.id.text_more:
			startActivity(new Intent(StoreActivity.this, StoreMoreActivity.class));
			break;
		default:break;
		}
	}
	
}
