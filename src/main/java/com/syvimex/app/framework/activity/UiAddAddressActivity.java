/*
 * Runs the form for adding a new shipping address or editing an existing one. `initView` reads the
 * Intent extra "from": "update" fills every field and the three region codes from extras, and any
 * other value (including a missing extra) clears the codes. The province, city and area rows open
 * `ChoesAddressWindow` with item "sheng", "shi" or "xian". A city can only be picked once
 * `ProCode` is set, and an area only once `CityCode` is set. Commit checks the fields and hands
 * them to `AddressClass` along with `mHandler`, whose message codes decide the toast shown before
 * the screen closes.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvimex.app.R;
import com.syvimex.app.gogoing.AddressClass;

/**
 * 收获地址增加修改
 * 
 */
public class UiAddAddressActivity extends BaseActivity {
	// 头部
	private ImageView img_finish;
	
	private EditText add_address_name, add_address_phone, add_address_address, add_address_mail;
	/**
	 * These three region labels are static, so they belong to the class rather than to one screen,
	 * and each call to `initView` rebinds them to the current layout.
	 */
	public static TextView add_address_pro, add_address_city, add_address_area;
	private CheckBox add_address_isdefault;
	private RelativeLayout add_address_chosepro, add_address_chosecity, add_address_chosearea;
	private Button add_address_commit;
	/**
	 * Only "update" selects edit mode; null or any other string means add mode, both here and on
	 * commit.
	 */
	private String from;
	/**
	 * Set only in edit mode, and only read by `UpdateAddress`.
	 */
	private String addressId;
	/**
	 * The region codes are static and outlive this screen, which is why add mode resets them;
	 * without the reset, codes left from an earlier edit would pass the commit checks.
	 */
	public static String ProCode,CityCode,AreaCode;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_add_address);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		img_finish = (ImageView) findViewById(R.id.img);
		TextView text = (TextView) findViewById(R.id.text);
		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_phone = (EditText) findViewById(R.id.add_address_phone);
		add_address_pro = (TextView) findViewById(R.id.add_address_pro);
		add_address_city = (TextView) findViewById(R.id.add_address_city);
		add_address_area = (TextView) findViewById(R.id.add_address_area);
		add_address_address = (EditText)findViewById(R.id.add_address_address);
		add_address_mail = (EditText) findViewById(R.id.add_address_mail);
		add_address_isdefault= (CheckBox)findViewById(R.id.add_address_isdefault);
		add_address_commit = (Button)findViewById(R.id.add_address_commit);
		add_address_chosepro = (RelativeLayout)findViewById(R.id.add_address_chosepro);
		add_address_chosecity = (RelativeLayout) findViewById(R.id.add_address_chosecity);
		add_address_chosearea = (RelativeLayout)findViewById(R.id.add_address_chosearea);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// The constant comes first in this check, so a missing "from" extra (null) falls through
		// to add mode instead of throwing.
		if ("update".equals(from)) {
			text.setText("修改地址");
			add_address_name.setText(intent.getStringExtra("name"));
			add_address_phone.setText(intent.getStringExtra("phone"));
			add_address_pro.setText(intent.getStringExtra("provinceValue"));
			add_address_city.setText(intent.getStringExtra("cityValue"));
			add_address_area.setText(intent.getStringExtra("countyvalue"));
			addressId = intent.getStringExtra("id");
			ProCode = intent.getStringExtra("provinceCode");
			CityCode = intent.getStringExtra("cityCode");
			AreaCode = intent.getStringExtra("countyCode");
			add_address_address.setText(intent.getStringExtra("address"));
			add_address_mail.setText(intent.getStringExtra("mail"));
			// Only the exact string "1" ticks the box; "0", any other value or a missing extra
			// leaves it unticked.
			add_address_isdefault.setChecked("1".equals(intent.getStringExtra("isdefault")) ? true : false);
				
		}else{
			text.setText("新增地址");
			ProCode = null;
			CityCode = null;
			AreaCode = null;
		
		}
		
	
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		add_address_chosepro.setOnClickListener(this);
		add_address_chosecity.setOnClickListener(this);
		add_address_chosearea.setOnClickListener(this);
		add_address_commit.setOnClickListener(this);
		
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.add_address_chosepro:
			Intent intent = new Intent(this, ChoesAddressWindow.class);
			intent.putExtra("item", "sheng");
			startActivity(intent);
			break;
		case R.id.add_address_chosecity:
			// An empty province code is refused just like a null one; for example, ProCode ""
			// shows the "pick a province first" toast.
			if (ProCode != null && !ProCode.equals("")) {
				Intent intent2 = new Intent(this, ChoesAddressWindow.class);
				intent2.putExtra("item", "shi");
				startActivity(intent2);
			}else {
				Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_address_chosearea:
			if (CityCode != null && !CityCode.equals("")) {
				Intent intent2 = new Intent(this, ChoesAddressWindow.class);
				intent2.putExtra("item", "xian");
				startActivity(intent2);
			}else {
				Toast.makeText(this, "请先选择市", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_address_commit:
			if ("update".equals(from)) {
				UpdateAddress();
			}else {
				Addaddress();
			}
			break;
		default:
			break;
		}

	}
	
    private void UpdateAddress() {
    	String name = add_address_name.getText().toString().trim();
    	String phone = add_address_phone.getText().toString().trim();
    	String address = add_address_address.getText().toString().trim();
    	String mail = add_address_mail.getText().toString().trim();
    	// The default flag is sent as the string "1" when ticked and "0" otherwise.
    	String defaul = "0";
    	if (add_address_isdefault.isChecked()) {
			defaul = "1";
		}
    	// Text fields are trimmed before the check, so a name of only spaces counts as empty; the
    	// region codes are only tested for null here.
    	if (name.isEmpty() || phone.isEmpty() || address.isEmpty() || mail.isEmpty() || ProCode == null || CityCode == null || AreaCode == null) {
			Toast.makeText(this, "请填写完整信息..", Toast.LENGTH_SHORT).show();
		}else{
			// Argument order differs from `addAddress`: the address id comes first, and the street
			// address comes before the codes.
			new AddressClass(UiAddAddressActivity.this, mHandler).updateAddress(addressId,address,ProCode,CityCode,AreaCode,name,phone,mail,defaul);
		}
	   
	}

	private void Addaddress() {
    	String name = add_address_name.getText().toString().trim();
    	String phone = add_address_phone.getText().toString().trim();
    	String address = add_address_address.getText().toString().trim();
    	String mail = add_address_mail.getText().toString().trim();
    	String defaul = "0";
    	if (add_address_isdefault.isChecked()) {
			defaul = "1";
		}
    	if (name.isEmpty() || phone.isEmpty() || address.isEmpty() || mail.isEmpty() || ProCode == null || CityCode == null || AreaCode == null) {
			Toast.makeText(this, "请填写完整信息..", Toast.LENGTH_SHORT).show();
		}else{
			// Order is name, phone, address, mail, the three codes, then the default flag.
			new AddressClass(UiAddAddressActivity.this, mHandler).addAddress(name,phone,address,mail,ProCode,CityCode,AreaCode,defaul);
		}
		
	}

	/**
	 * Codes 0 and 1 answer an add, and 2 and 3 answer an update. All four close the screen,
	 * failures included; any other code is ignored and the form stays open.
	 */
	Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			Toast.makeText(UiAddAddressActivity.this, "添加地址成功 ! ", Toast.LENGTH_SHORT).show();
    			finish();
    			break;
    		case 1:
    			Toast.makeText(UiAddAddressActivity.this, "添加地址失败.. ", Toast.LENGTH_SHORT).show();
    			finish();
    			break;
    		case 2:
    			Toast.makeText(UiAddAddressActivity.this, "更新地址成功 ! ", Toast.LENGTH_SHORT).show();
    			finish();
    			break;
    		case 3:
    			Toast.makeText(UiAddAddressActivity.this, "更新地址失败.. ", Toast.LENGTH_SHORT).show();
    			finish();
    			break;
    		}
    	}
    };
}
