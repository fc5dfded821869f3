/*
 * Shows the shopping cart and lets the user check rows out or delete them. Each onStart clears the
 * list, resets list_ok and asks ShopClass for the cart, whose reply reaches handler case 0. The
 * selection state for every row lives in ShopCarAdapter.getIsSelected(), keyed by row position,
 * and checkout, delete and select-all all read it. Checkout passes the chosen ids as a
 * comma-joined extra and the chosen items through BaseApplication.list_ok to UiDownBuyActivity.
 * Delete hands a cid query string to sc.DelShop, and handler case 101 removes the selected rows
 * from the local list.
 */
package com.syvimex.app.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.activity.UiDownBuyActivity;
import com.syvimex.app.framework.adapter.ShopCarAdapter;
import com.syvimex.app.framework.bean.ShopCar;
import com.syvimex.app.gogoing.ShopClass;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BuyCar extends Fragment {
	private List<ShopCar> list;
	/**
	 * Case 0 expects the cart list in msg.obj and rebuilds the adapter. Case 101 drops the
	 * selected rows locally and rebuilds the adapter, so its per-position tables match the rows.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// re is made visible only once a cart list has arrived.
				re.setVisibility(View.VISIBLE);
				list=(List<ShopCar>) msg.obj;
				adapter = new ShopCarAdapter(getActivity(), list, handler,utils,cb_all);
				listview.setAdapter(adapter);
				break;
			case 101:
					
					// Walking down from the last index keeps the indexes of rows not yet visited
					// stable. With rows 0 to 2 and rows 0 and 2 selected, row 2 goes first, then
					// row 0. Walking up instead, old row 2 would shift to index 1 after row 0 is
					// removed and be skipped.
					for (int i = list.size()-1; i >=0; i--) {
					
						if (ShopCarAdapter.getIsSelected().get(i)) {
							list.remove(i);
						}
					}
					adapter = new ShopCarAdapter(getActivity(), list, handler,utils,cb_all);
					listview.setAdapter(adapter);

				break;
			default:
				break;
			}
		};
	};
	private BitmapUtils utils;
	private ShopCarAdapter adapter;
	private ListView listview;
	private ShopClass sc;
	private List<ShopCar> list_ok;
	private CheckBox cb_all;
	private Button ok,delete;
	
	   private int checkNum;
	RelativeLayout re;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fragment_buycar,
				container, false);
		findView(messageLayout);
		return messageLayout;
	}

	private void findView(View v) {
		utils = new BitmapUtils(getActivity());
		sc = new ShopClass(getActivity(), handler, utils);
		listview = (ListView) v.findViewById(R.id.listView);
		cb_all = (CheckBox) v.findViewById(R.id.cb_all);
		ok = (Button) v.findViewById(R.id.button1);
		re = (RelativeLayout) v.findViewById(R.id.re);
		delete= (Button) v.findViewById(R.id.button2);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// sid and first are fields, so they are reset here; without this a second tap
				// would extend the previous id string.
				sid="";
				first =true;
				// Builds a comma-separated id string. For example, selecting ids 3 and 7 gives
				// "3,7". first marks the first hit so no leading comma is added. The selected items
				// also go into list_ok.
				for (int i = 0; i < list.size(); i++) {
					if (ShopCarAdapter.getIsSelected().get(i)) {
						if (first) {
							sid=list.get(i).getId();
							list_ok.add(list.get(i));
							first =false;
						}else{
							sid+=","+list.get(i).getId();
							list_ok.add(list.get(i));
						}
					}
				}
				// An empty sid means no row was selected.
				if(sid.equals("")){
					PromptManager.showToast(getActivity(), "请先选择要结算的商品！");
				}else{
					BaseApplication.list_ok=list_ok;
					startActivity(new Intent(getActivity(), UiDownBuyActivity.class)
					.putExtra("id", sid));
				}
				
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each selected row adds "cid=<id>&", so ids 3 and 7 give "cid=3&cid=7&", with the
				// trailing ampersand kept.
				id="";
				for (int i = 0; i < list.size(); i++) {
					if (ShopCarAdapter.getIsSelected().get(i)) {
						id+="cid="+list.get(i).getId()+"&";
					}
				}
				if(id.equals("")){
					PromptManager.showToast(getActivity(), "请先选择要删除的选项！");
				}else{
					sc.DelShop(id);
				}
				
			}
		});
		cb_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every position gets the checkbox's new state, then notifyDataSetChanged redraws
				// the rows so their own checkboxes follow.
				if (cb_all.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						ShopCarAdapter.getIsSelected().put(i, true);
					}
					checkNum = list.size();
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < list.size(); i++) {
						ShopCarAdapter.getIsSelected().put(i, false);
					}
					checkNum = list.size();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	String id="";
	String sid="";
	boolean first =false;
	@Override
	public void onStart() {
		super.onStart();
		// Dropping the adapter hides the previous rows until case 0 delivers the fresh list;
		// select-all is also unchecked on every start.
		listview.setAdapter(null);
		list_ok=new ArrayList<ShopCar>();
		sc.getShopList();
		cb_all.setChecked(false);
	}
}
