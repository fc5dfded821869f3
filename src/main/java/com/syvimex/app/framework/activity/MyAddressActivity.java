/*
 * Lists the user's delivery addresses fetched by AddressClass, which reports back through
 * mHandler. Message 0 carries the list, 1 means a delete succeeded and triggers a refetch, 2 means
 * it failed, and any other message only closes the progress dialog. Tapping a row copies that
 * address into BaseApplication.address_id and into the static text views of UiDownBuyActivity,
 * then finishes. A long press asks for confirmation before deleting.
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
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.bean.Address;
import com.syvimex.app.gogoing.AddressClass;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity {

	private ImageView img_finish;
	private RelativeLayout myaddress_addone;
	private ImageView myaddress_addimg;
	private ListView myaddress_list;
	private LinearLayout hasnoaddress;
	private LinearLayout hasaddress;
	/**
	 * Replaced wholesale by each list reply; the adapter and both click listeners read it by
	 * position, so positions match the rows shown.
	 */
	private List<Address> adds = new ArrayList<Address>();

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
		((TextView) findViewById(R.id.text)).setText("收货地址");

		myaddress_addone = (RelativeLayout) findViewById(R.id.myaddress_addone);
		myaddress_addimg = (ImageView) findViewById(R.id.myaddress_addimg);
		myaddress_list = (ListView) findViewById(R.id.myaddress_list);
		hasnoaddress = (LinearLayout) findViewById(R.id.myaddress_hasnoaddress);
		hasaddress = (LinearLayout) findViewById(R.id.myaddress_hasaddress);

		// The progress dialog opened here is closed by the handler when the list reply or any
		// unrecognised message arrives.
		PromptManager.showProgressDialog(MyAddressActivity.this, "正在加载...");
	}

	@Override
	protected void onResume() {

		// Fetching in onResume also reloads the list after returning from UiAddAddressActivity.
		getAddress();
		super.onResume();
	}

	private void getAddress() {

		new AddressClass(MyAddressActivity.this, mHandler).getAddressList();
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adds = (List<Address>) msg.obj;
				// A non-empty list shows the list layout, and an empty one shows the no-address
				// layout instead.
				if (adds.size() > 0) {
					hasaddress.setVisibility(View.VISIBLE);
					hasnoaddress.setVisibility(View.GONE);
					// A new adapter is built for each reply and reads adds directly.
					MMyadapter aMyadapter = new MMyadapter();
					myaddress_list.setAdapter(aMyadapter);
					aMyadapter.notifyDataSetChanged();
					PromptManager.closeProgressDialog();
				} else {
					hasaddress.setVisibility(View.GONE);
					hasnoaddress.setVisibility(View.VISIBLE);
					PromptManager.closeProgressDialog();
				}

				break;

			case 1:
				Toast.makeText(MyAddressActivity.this, "删除成功 ! ",
						Toast.LENGTH_SHORT).show();
				// The list is refetched after a successful delete so the removed row disappears.
				getAddress();
				break;

			case 2:
				Toast.makeText(MyAddressActivity.this, "删除失败... ",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				PromptManager.closeProgressDialog();
				break;
			}
		};
	};

	@Override
	public void dealLogicAfterInitView() {

		img_finish.setOnClickListener(this);
		myaddress_addone.setOnClickListener(this);
		myaddress_addimg.setOnClickListener(this);
		myaddress_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The chosen address is written straight into UiDownBuyActivity's static
				// TextViews, with the full address joined by commas as
				// province,city,county,street.
				BaseApplication.address_id = adds.get(position).getId();
				UiDownBuyActivity.user_name.setText(adds.get(position)
						.getDeliveryUserName());
				UiDownBuyActivity.user_phone.setText(adds.get(position).getPhone());
				UiDownBuyActivity.user_address.setText(new StringBuilder()
						.append(adds.get(position).getProvinceValue()).append(",")
						.append(adds.get(position).getCityValue()).append(",")
						.append(adds.get(position).getCountyvalue())
						.append(",")
						.append(adds.get(position)
								.getAddress()).toString());
				finish();
			}
		});

		myaddress_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyAddressActivity.this);
						builder.setMessage("确定删除这个地址?");
						builder.setTitle("提示:");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// position is final so the confirm button deletes the row
										// that was long-pressed.
										DelAddress(position);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
									}
								});
						builder.create().show();
						// Returning true consumes the long press, so the item click, which would
						// select the address and finish, does not also fire.
						return true;
					}
				});

	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.myaddress_addimg:
		// Both the add icon and the add row open the add-address screen.
		case R.id.myaddress_addone:
			Intent intent = new Intent(MyAddressActivity.this,
					UiAddAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void DelAddress(int position) {


		// The id is read from adds when deletion is confirmed, using the position captured by the
		// long press.
		String id = adds.get(position).getId();
		new AddressClass(MyAddressActivity.this, mHandler).delAddress(id);
	}


	private class MMyadapter extends BaseAdapter {

		@Override
		public int getCount() {

			return adds.size();
		}

		@Override
		public Object getItem(int position) {

			return adds.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is inflated fresh, and the address parts are separated by spaces here
			// rather than the commas used for the selected address.
			View view = View.inflate(MyAddressActivity.this,
					R.layout.item_myaddress, null);

			TextView name = (TextView) view
					.findViewById(R.id.myaddress_item_name);
			TextView phone = (TextView) view
					.findViewById(R.id.myaddress_item_phone);
			TextView address = (TextView) view
					.findViewById(R.id.myaddress_item_address);

			name.setText(adds.get(position).getDeliveryUserName());
			phone.setText(adds.get(position).getPhone());
			address.setText(new StringBuilder()
					.append(adds.get(position).getProvinceValue()).append(" ")
					.append(adds.get(position).getCityValue()).append(" ")
					.append(adds.get(position).getCountyvalue()).append(" ")
					.append(adds.get(position).getAddress()).toString());

			return view;
		}
	}

}
