/*
 * Lists the user's delivery addresses and lets them add, edit or delete one. Loading and deleting
 * go through AddressClass, which reports to mHandler: message 0 carries the loaded list, 1 means a
 * delete succeeded and triggers a reload, and 2 means it failed. The list is reloaded on every
 * onResume, so returning from UiAddAddressActivity refreshes it. Tapping a row opens that activity
 * with the row's fields as extras; long-pressing asks for confirmation and then deletes. Both row
 * handlers index adds by position, so adds and the adapter always describe the same list.
 */
package com.syvimex.app.framework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.framework.bean.Address;
import com.syvimex.app.gogoing.AddressClass;

import java.util.ArrayList;
import java.util.List;

public class UiMyAddressActivity extends BaseActivity {

	private LinearLayout hasaddress, hasnoaddress;
	private RelativeLayout myaddress_addone;
	private ImageView myaddress_addimg, img_finish;
	private ListView myaddress_list;
	/**
	 * Replaced wholesale by each message 0. The adapter and both click listeners read this field
	 * at call time, so they always use the latest loaded list.
	 */
	private List<Address> adds = new ArrayList<Address>();

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// obj must be a List<Address>; an empty list switches to the no-address layout
				// instead of building an adapter.
				adds = (List<Address>) msg.obj;
				if (adds.size() > 0) {
					hasaddress.setVisibility(View.VISIBLE);
					hasnoaddress.setVisibility(View.GONE);
					MMyadapter aMyadapter = new MMyadapter();
					myaddress_list.setAdapter(aMyadapter);
					aMyadapter.notifyDataSetChanged();
					PromptManager.closeProgressDialog();

				} else {
					hasaddress.setVisibility(View.GONE);
					hasnoaddress.setVisibility(View.VISIBLE);

				}
				break;
			case 1:
				Toast.makeText(UiMyAddressActivity.this, "删除成功 ! ",
						Toast.LENGTH_SHORT).show();
				// A successful delete reloads the list, so the removed row disappears when message
				// 0 arrives.
				getAddress();
				break;
			case 2:
				Toast.makeText(UiMyAddressActivity.this, "删除失败... ",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Any unlisted message code only closes the progress dialog.
				PromptManager.closeProgressDialog();
				break;
			}

		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_my_address);

	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("收货地址");
		myaddress_addone = (RelativeLayout) findViewById(R.id.myaddress_addone);
		myaddress_addimg = (ImageView) findViewById(R.id.myaddress_addimg);
		myaddress_list = (ListView) findViewById(R.id.myaddress_list);
		hasnoaddress = (LinearLayout) findViewById(R.id.myaddress_hasnoaddress);
		hasaddress = (LinearLayout) findViewById(R.id.myaddress_hasaddress);
		// The dialog is shown here, before the first load that onResume starts; message 0 with a
		// non-empty list closes it.
		PromptManager.showProgressDialog(this, "正在加载...");
	}

	@Override
	protected void onResume() {
		// Runs after creation and after every return from another screen; the request is only
		// started here, and the result arrives later through mHandler.
		getAddress();
		super.onResume();
	}

	private void getAddress() {
		new AddressClass(UiMyAddressActivity.this, mHandler).getAddressList();
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		myaddress_addone.setOnClickListener(this);
		myaddress_addimg.setOnClickListener(this);

		myaddress_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int positom, long id) {
						Intent intent = new Intent(UiMyAddressActivity.this,
								UiAddAddressActivity.class);
						// The "from" value "update" together with the row's id separates this path
						// from onClickEvent's add path, which starts the same activity with no
						// extras.
						intent.putExtra("id", adds.get(positom).getId());
						intent.putExtra("from", "update");
						intent.putExtra("name", adds.get(positom)
								.getDeliveryUserName());
						intent.putExtra("phone", adds.get(positom).getPhone());
						intent.putExtra("provinceCode", adds.get(positom)
								.getProvinceCode());
						intent.putExtra("provinceValue", adds.get(positom)
								.getProvinceValue());
						intent.putExtra("cityCode", adds.get(positom).getCityCode());
						intent.putExtra("cityValue", adds.get(positom).getCityValue());
						intent.putExtra("countyCode", adds.get(positom)
								.getCountyCode());
						intent.putExtra("countyvalue", adds.get(positom)
								.getCountyvalue());
						intent.putExtra("address", adds.get(positom).getAddress());
						intent.putExtra("mail", adds.get(positom).getPostCode());
						intent.putExtra("isdefault",adds.get(positom).getIfDefault());
						
						startActivity(intent);

					}
				});

		// Returning true consumes the long press, so the single-tap listener does not also open
		// the edit screen.
		myaddress_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int positon, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UiMyAddressActivity.this);
				builder.setMessage("确定删除这个地址?");
				builder.setTitle("提示:");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The position is captured when the dialog opens and is used to
								// index adds only when the user confirms.
								DelAddress(positon);

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				return true;
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			this.finish();
			break;
		case R.id.myaddress_addone:
		// Both the add row and the add image fall through to the same case, which opens the editor
		// with no extras.
		case R.id.myaddress_addimg:
			Intent intent = new Intent(this, UiAddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void DelAddress(final int position) {
		// Only the address id is sent; the row leaves the screen after the reload that message 1
		// triggers.
		String addID = adds.get(position).getId();
		new AddressClass(UiMyAddressActivity.this, mHandler).delAddress(addID);
	}

	private class MMyadapter extends BaseAdapter {

		@Override
		public int getCount() {

			return adds.size();
		}

		@Override
		public Object getItem(int postion) {
			return adds.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			// Each call inflates a new row view and fills it from adds at that position.
			View view = View.inflate(UiMyAddressActivity.this,
					R.layout.item_myaddress, null);
			TextView name = (TextView) view
					.findViewById(R.id.myaddress_item_name);
			TextView phone = (TextView) view
					.findViewById(R.id.myaddress_item_phone);
			TextView address = (TextView) view
					.findViewById(R.id.myaddress_item_address);
			name.setText(adds.get(postion).getDeliveryUserName());
			phone.setText(adds.get(postion).getPhone());
			// For example, a province "A", city "B", county "C" and street "D" display as "A B C
			// D".
			address.setText(adds.get(postion).getProvinceValue() + " "
					+ adds.get(postion).getCityValue() + " "
					+ adds.get(postion).getCountyvalue() + " "
					+ adds.get(postion).getAddress());
			return view;
		}

	}
}
