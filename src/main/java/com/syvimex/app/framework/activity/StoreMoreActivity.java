/*
 * Shows a grid of store items requested from StoreClass in pages of 10, with three tabs that each
 * reload the grid under the sort key "oDate", "oBuy" or "oComment". The handler is given to
 * StoreClass, and message 2 delivers the List<SD> that becomes the grid's adapter data and closes
 * the progress dialog. Each grid cell is sized to half the screen width, and tapping one opens
 * UIDetailActivity with that item's id. The three view_rb_back buttons forward to the matching tab
 * by simulating a click, so both routes run the same reload.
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
import android.widget.RadioButton;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.adapter.StoreAdapter;
import com.syvimex.app.framework.bean.SD;
import com.syvimex.app.gogoing.StoreClass;

import java.util.List;

public class StoreMoreActivity extends BaseActivity{

	private BitmapUtils utils;
	private WindowManager wm;
	private int width;
	
	private ImageView img;
	private GridView grid_zuopin;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	
	private RadioButton view_rb_back1;
	private RadioButton view_rb_back2;
	private RadioButton view_rb_back3;
	
	private StoreClass storeClass;
	private List<SD> list_sd;
	private StoreAdapter storeAdapter;
	
	/**
	 * The field is initialised while the activity is constructed on the main thread, so this
	 * handler is bound to the main looper and may update views directly.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// list_sd is replaced whole, so the item click listener always indexes the same
				// list that backs the adapter set below.
				list_sd = (List<SD>)msg.obj;
					// Cells get half the display width, for example 540 px on a 1080 px wide
					// screen.
					storeAdapter = new StoreAdapter(list_sd, StoreMoreActivity.this,width/2);
					grid_zuopin.setAdapter(storeAdapter);
					PromptManager.closeProgressDialog();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.list_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		utils = new BitmapUtils(this);
		storeClass = new StoreClass(StoreMoreActivity.this, handler, utils);
		wm = getWindowManager();
		// Full display width in pixels; it must be read here, before the handler first builds an
		// adapter from it.
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void initView() {
		img = (ImageView) findViewById(R.id.img);
		grid_zuopin = (GridView) findViewById(R.id.grid_zuopin);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		
		view_rb_back1 = (RadioButton) findViewById(R.id.view_rb_back1);
		view_rb_back2 = (RadioButton) findViewById(R.id.view_rb_back2);
		view_rb_back3 = (RadioButton) findViewById(R.id.view_rb_back3);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		img.setOnClickListener(this);
	
		view_rb_back1.setOnClickListener(this);
		view_rb_back2.setOnClickListener(this);
		view_rb_back3.setOnClickListener(this);
		
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		// Initial load asks for page 1 with 10 items sorted by "oDate", the same request the first
		// tab makes.
		storeClass.getStoreUi(1, 10,"oDate");
		grid_zuopin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which indexes list_sd directly because that list is
				// the adapter's data.
				startActivity(new Intent(StoreMoreActivity.this, UIDetailActivity.class).putExtra("id", list_sd.get(arg2).getId()));
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.rb_1:
			// Keeps the paired background button checked in step with the chosen tab.
			view_rb_back1.setChecked(true);
			// Clearing the adapter empties the grid until message 2 brings the newly sorted list.
			grid_zuopin.setAdapter(null);
			storeClass.getStoreUi(1, 10, "oDate");
			break;
		case R.id.rb_2:
			view_rb_back2.setChecked(true);
			grid_zuopin.setAdapter(null);
			storeClass.getStoreUi(1, 10, "oBuy");
			
			break;
		case R.id.rb_3:
			view_rb_back3.setChecked(true);
			grid_zuopin.setAdapter(null);
			storeClass.getStoreUi(1, 10, "oComment");
			
			break;
			
		case R.id.view_rb_back1:
			// Simulating the tab click lets the rb_1 branch do the checking and reloading.
			rb_1.performClick();
			
			break;
		case R.id.view_rb_back2:
			rb_2.performClick();
			
			break;
		case R.id.view_rb_back3:
			rb_3.performClick();
			
			break;
		default:
			break;
		}
	}

}
