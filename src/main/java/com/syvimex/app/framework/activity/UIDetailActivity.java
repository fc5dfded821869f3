/*
 * Shows one design item's detail page, whose data comes from DetailClass and arrives through the
 * handler. DetailClass fills the passed views from the "id" extra, and the handler then gets
 * message 0 once textures and sizes sit in BaseApplication's static lists, message 1 when the item
 * is collected and message 10 with comments. Message 0 seeds the selection state (color, caizhi,
 * selectedSize, selectedTextures) from the first texture and size. The spec popup lets the user
 * change each part, after which getTextures picks the matching texture and recomputes the price.
 * Collect and cart actions send a logged-out user to LoginActivity; otherwise they call
 * DetailClass with the id and the selected ids.
 */
package com.syvimex.app.framework.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.ScListView;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.framework.adapter.CommentAdapter;
import com.syvimex.app.framework.adapter.GVadapter;
import com.syvimex.app.framework.adapter.SmallImgAdapter;
import com.syvimex.app.framework.bean.Comment;
import com.syvimex.app.framework.bean.Size;
import com.syvimex.app.framework.bean.Textures;
import com.syvimex.app.gogoing.DetailClass;
import com.syvimex.app.login.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * UI设计详情
 */
public class UIDetailActivity extends BaseActivity {

	private ImageView detail_img;
	private GridView gridview;
	SmallImgAdapter adapter;
	/**
	 * Index of the selected thumbnail; it is highlighted by SmallImgAdapter and passed to
	 * GuigeActivity.
	 */
	int num = 0;
	/**
	 * Item id from the launching intent; it stays empty until dealLogicAfterInitView reads it.
	 */
	String id = "";
	private LinearLayout linearLayout;
	private TextView detail_text_shopName;
	private TextView text_des;
	private TextView text_color;
	private TextView price;
	private TextView size;
	private TextView material;
	private ImageView detail_img_big;
	private ScListView detail_listview;
	WindowManager wm;
	/**
	 * Display width in pixels, used for the square big image and quarter-width thumbnails.
	 */
	int width;
	private CheckBox detail_cb_collect;
	private TextView text_more;
	private ImageView detail_img_pinglun;
	private ImageView detail_img_shopcar;
	private TextView detail_text_change;
	private TextView detail_vtn_add_shopcar;
	private ImageView imageview;
	private DetailClass dc;
	private ImageView img;
	private List<Textures> list_textures;
	private BitmapUtils utils;

	/**
	 * 颜色gv
	 */
	GridView gv_1;
	/**
	 * 尺寸gv
	 */
	GridView gv_2;
	/**
	 * 材质gv
	 */
	GridView gv_3;

	/**
	 * Each GVadapter takes its list plus the index to highlight, so changing the highlight means
	 * building a new adapter.
	 */
	GVadapter colorAdapter;
	GVadapter sizeAdapter;
	GVadapter materialAdapter;
	ImageView img_show;

	/**
	 * 存放颜色种类，去重
	 */
	List<String> set_color;
	/**
	 * Distinct materials and sizes, in first-seen order, rebuilt each time the popup opens.
	 */
	List<String> set_caizhi;
	List<String> set_size;
	/**
	 * Loop markers for deduplication: true means the value being checked was not found in its list
	 * yet.
	 */
	boolean flag;
	boolean flag_caizhi;
	boolean flag_size;

	TextView textView_rmb;
	/**
	 * Current choice sent by AddShop and used for the price; both stay null until message 0
	 * arrives.
	 */
	Size selectedSize;
	Textures selectedTextures;

	Button but_add;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_detail);
	}

	@Override
	public void dealLogicBeforeInitView() {
		wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

	}

	@Override
	public void initView() {
		utils = new BitmapUtils(this);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		gridview = (GridView) findViewById(R.id.detail_gridView_small);
		detail_listview = (ScListView) findViewById(R.id.detail_listview);
		img = (ImageView) findViewById(R.id.img);
		detail_img = (ImageView) findViewById(R.id.detail_img);
		imageview = (ImageView) findViewById(R.id.imageview);
		detail_img_big = (ImageView) findViewById(R.id.detail_img_big);
		// Makes the big image square; this needs width already set by dealLogicBeforeInitView.
		detail_img_big.getLayoutParams().height = width;

		detail_text_shopName = (TextView) findViewById(R.id.detail_text_shopName);
		text_des = (TextView) findViewById(R.id.text_des);
		text_color = (TextView) findViewById(R.id.text_color);
		price = (TextView) findViewById(R.id.textView5);
		size = (TextView) findViewById(R.id.textView4);
		material = (TextView) findViewById(R.id.textView2);
		text_more = (TextView) findViewById(R.id.text_more);
		detail_img_pinglun = (ImageView) findViewById(R.id.detail_img_pinglun);
		detail_img_shopcar = (ImageView) findViewById(R.id.detail_img_shopcar);
		detail_text_change = (TextView) findViewById(R.id.detail_text_change);
		detail_vtn_add_shopcar = (TextView) findViewById(R.id.detail_vtn_add_shopcar);
		detail_cb_collect = (CheckBox) findViewById(R.id.detail_cb_collect);

	}

	@Override
	public void dealLogicAfterInitView() {
		// dc is created before any request, since the handler passed here receives all of its
		// results.
		dc = new DetailClass(this, handler);
		id = getIntent().getStringExtra("id");
		img.setOnClickListener(this);
		detail_img.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
		text_more.setOnClickListener(this);
		detail_img_shopcar.setOnClickListener(this);
		detail_img_pinglun.setOnClickListener(this);
		detail_img_big.setOnClickListener(this);
		detail_vtn_add_shopcar.setOnClickListener(this);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is kept so that tapping the big image opens GuigeActivity at the same
				// picture.
				num = position;
				// The position indexes both list_big_imgurl and list_small_imgurl, so the two
				// lists are expected to run in step.
				utils.display(detail_img_big,
						BaseApplication.list_big_imgurl.get(position));
				// A new adapter is built so the tapped thumbnail becomes the highlighted one.
				adapter = new SmallImgAdapter(num,
						BaseApplication.list_small_imgurl,
						UIDetailActivity.this, utils, width / 4);
				gridview.setAdapter(adapter);
			}
		});

		detail_cb_collect.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!baseApplication.isLogin()) {
					detail_cb_collect.setChecked(false);// 未登录不改变收藏状态，登录回来后由onStart查询
					startActivity(new Intent(UIDetailActivity.this, LoginActivity.class));
					}
				else{
				// By now the checkbox already shows its new state, so checked sends "save?type=1"
				// and unchecked sends "del?type=1".
				if (detail_cb_collect.isChecked()) {
					dc.AddCollect("save?type=1", id);
					
				}else {
					dc.AddCollect("del?type=1", id);
				}
				}
			}
		});

		// getDetail writes into these views itself; textures and sizes come back later through
		// message 0.
		dc.getDetail(id, detail_img_big, imageview, detail_text_shopName,
				text_des, text_color, price, size, material);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取到颜色
				
				// The handler reads the shared static list that was filled before message 0 was
				// sent.
				list_textures = BaseApplication.list_textures;
				System.out.println(list_textures.toString());
				int kuco = list_textures.size();
				// Defaults are the first texture, its first color and material, and the first
				// size, so getTextures and AddShop have values before the popup is used.
				selectedTextures = list_textures.get(0);
				color = selectedTextures.getColor()[0];
				caizhi  = selectedTextures.getMaterial();
				selectedSize = BaseApplication.list_size.get(0);
				adapter = new SmallImgAdapter(num,
						BaseApplication.list_small_imgurl,
						UIDetailActivity.this, utils, width / 4);
				gridview.setAdapter(adapter);
				isOne = true;
				// Both message 0 and message 10 set their flag and then send message 11.
				handler.sendEmptyMessage(11);
				break;
			case 1://收藏
				// Message 1 only ever checks the box; nothing here clears it.
				detail_cb_collect.setChecked(true);
				break;
			case 10:// 评论
				// msg.obj is cast to the comment list that was requested in onStart.
				List<Comment> comment =  (List<Comment>) (msg.obj);
				int num = comment.size();
				CommentAdapter commentAdapter = new CommentAdapter(comment, UIDetailActivity.this);
				detail_listview.setAdapter(commentAdapter);
				isTwo = true;
				handler.sendEmptyMessage(11);
				break;
			case 11:
				if (isOne) {
				}
				break;
			default:
				break;
			}
		}
	};

	private boolean isOne = false;
	private boolean isTwo = false;
	int index = 0;
	int iu = 0;

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from login refreshes the comments and the collection
		// state.
		dc.getPinglun(id, "5", "1");
		dc.idCollect(id);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;
		case R.id.detail_img:
			startActivity(new Intent(UIDetailActivity.this, StoreActivity.class));
			break;
		case R.id.detail_img_pinglun:
			startActivity(new Intent(this, CommentActivity.class).putExtra("id", id));
			break;
		case R.id.detail_img_shopcar:
			if (!baseApplication.isLogin()) {
			startActivity(new Intent(UIDetailActivity.this,LoginActivity.class));
		}else {
			 startActivity( new Intent(this, Main.class));//购物车
		}
			break;
		case R.id.detail_vtn_add_shopcar:
			if (!baseApplication.isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
			}else if (selectedTextures != null) {
				dc.AddShop(id, selectedSize.getId(), selectedTextures.getTextures_id());
			}
			break;
		case R.id.detail_img_big:
			// GuigeActivity is opened at num only when big image URLs exist.
			if (!BaseApplication.list_big_imgurl.isEmpty())
				startActivity(new Intent(this, GuigeActivity.class).putExtra("num",
						num));
			break;
		case R.id.linearLayout:
			// The popup builds its lists from list_textures, so it opens only after message 0 has
			// set it.
			if (list_textures != null)
				showPopwindow();

			break;
		case R.id.text_more:
			startActivity(new Intent(this, MoreCommentActivity.class).putExtra(
					"id", id));
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出规格选择窗口，颜色、材质、尺寸分别去重
	 */
	public void showPopwindow() {

		// New lists on every call, so each opening deduplicates the current data from scratch.
		set_color = new ArrayList<String>();
		set_caizhi = new ArrayList<>();
		set_size = new ArrayList<>();
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.guige_activity, null);
		// Full-screen popup; the last argument makes it focusable.
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);

		// 颜色去重
		for (int i = 0; i < list_textures.size(); i++) {
			for (int j = 0; j < list_textures.get(i).getColor().length; j++) {
				
				// The first color is added without a check; each later one is compared to every
				// stored entry. For example, textures with colors [red, blue] and [blue, green]
				// give [red, blue, green].
				if (set_color.isEmpty()) {
				set_color.add(list_textures.get(i).getColor()[j]);
					
				}else {
				flag = true;
				for (int k = 0; k < set_color.size(); k++) {
					list_textures.get(i).getColor()[j].toString();
					if (list_textures.get(i).getColor()[j].equals(set_color.get(k))) {
						flag = false;
					}
					}
				if (flag) {
					flag = false;
					set_color.add(list_textures.get(i).getColor()[j]);
				}
				}	
				
			}
		}
		
		// Each texture has one material, and each is added only if it is not yet in set_caizhi.
		for (int i = 0; i < list_textures.size(); i++) {
			flag_caizhi = true;
			for (int j = 0; j < set_caizhi.size(); j++) {
				  
				if (list_textures.get(i).getMaterial().equals(set_caizhi.get(j))) {
					flag_caizhi = false;
				}
			}
			if (flag_caizhi) {
				set_caizhi.add(list_textures.get(i).getMaterial());
			}
		}
		
		// Sizes are deduplicated by their getSize text, so two Size entries with the same text
		// show as one choice.
		for (int i = 0; i < BaseApplication.list_size.size(); i++) {
			flag_size = true;
			for (int j = 0; j < set_size.size(); j++) {
				
				if (BaseApplication.list_size.get(i).getSize().equals(set_size.get(j))) {
					flag_size = false;
				}
			}
			if (flag_size) {
				set_size.add(BaseApplication.list_size.get(i).getSize());
			}
		}

		img_show = (ImageView) view.findViewById(R.id.img_show);
		textView_rmb = (TextView) view.findViewById(R.id.textView_rmb);
		but_add = (Button) view.findViewById(R.id.butt_add);
		but_add.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!baseApplication.isLogin()) {
					startActivity(new Intent(UIDetailActivity.this, LoginActivity.class));
				}else {	
				// Adds the current selectedSize and selectedTextures as left by the popup choices
				// or by message 0.
				dc.AddShop(id, selectedSize.getId(), selectedTextures.getTextures_id());
				}
			}
		});
		gv_1 = (GridView) view.findViewById(R.id.gv_1);
		gv_2 = (GridView) view.findViewById(R.id.gv_2);
		gv_3 = (GridView) view.findViewById(R.id.gv_3);
		// The preview starts with the first texture's image, which matches the default selection.
		utils.display(img_show, list_textures.get(0).getImage());
		// Copies whatever price text the detail page shows right now.
		textView_rmb.setText(price.getText().toString() + "");
		// Index 0 highlights the first entry; on first opening it matches the defaults, because
		// the first color, material and size seen are the ones message 0 chose.
		colorAdapter = new GVadapter(UIDetailActivity.this, set_color, 0);

		gv_1.setAdapter(colorAdapter);
		gv_1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stores the chosen color, and getTextures below turns it into a texture and a
				// price.
				color = set_color.get(arg2);
				text_color.setText(set_color.get(arg2));
				colorAdapter = new GVadapter(UIDetailActivity.this,
						set_color, arg2);
				
				
				gv_1.setAdapter(colorAdapter);
				
				getTextures();
			}
		});

		sizeAdapter = new GVadapter(UIDetailActivity.this, set_size, 0);
		gv_2.setAdapter(sizeAdapter);
		gv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				size.setText(set_size.get(arg2));
				sizeAdapter = new GVadapter(UIDetailActivity.this, set_size,
						arg2);

				gv_2.setAdapter(sizeAdapter);
				// Maps the chosen text back to a Size object; if several share the text, the last
				// one wins.
				for (int i = 0; i < BaseApplication.list_size.size(); i++) {
					if (set_size.get(arg2).equals(BaseApplication.list_size.get(i).getSize())) {
						selectedSize = BaseApplication.list_size.get(i);
					}
				}
				getTextures();
			}
		});
		materialAdapter = new GVadapter(UIDetailActivity.this, set_caizhi, 0);
		gv_3.setAdapter(materialAdapter);
		gv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Material choice works like the color choice: store it, show it, highlight it,
				// then resolve the texture.
				caizhi = set_caizhi.get(arg2);
				material.setText(set_caizhi.get(arg2));
				materialAdapter = new GVadapter(UIDetailActivity.this,
						set_caizhi, arg2);

				gv_3.setAdapter(materialAdapter);
				getTextures();
			}
		});

		
		// A tap on the popup's root view that no child handles closes the window.
		view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Shows the popup in detail_text_change's window with right gravity and no offset.
		window.showAtLocation(detail_text_change, Gravity.RIGHT, 0, 0);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}
	private String color = "";
		private String caizhi = "";
		
	/**
	 * Picks the first texture whose colors include color and whose material equals caizhi, then
	 * refreshes both images and the price. If none matches, the selection and price stay as they
	 * were.
	 */
	private void getTextures(){
		
		for (int i = 0; i < list_textures.size(); i++) {
			if (Arrays.asList(list_textures.get(i).getColor()).contains(color)) {
				if (caizhi.equals(list_textures.get(i).getMaterial())) {
					selectedTextures = list_textures.get(i);
					utils.display(imageview, selectedTextures.getImage());
					utils.display(img_show, selectedTextures.getImage());
					
					// Price is L × W × H × density × unit price, all parsed from strings. For
					// example, 10 × 20 × 3 = 600, and with density 0.5 and price 0.2 this gives
					// 600 × 0.1 = 60.0.
					double price = Double.parseDouble(selectedSize.getL()) * Double.parseDouble(selectedSize.getW()) * Double.parseDouble(selectedSize.getH()) * (Double.parseDouble(selectedTextures.getDensity()) * selectedTextures.getPrice());
					// The cast drops the fraction, so 60.0 becomes 60 and is shown as "0.06".
					int textureprice = (int) price;
					
					// Shown as getDetail shows it: 59.4 becomes 59, shown as "0.059".
					textView_rmb.setText(textureprice/(double)1000+"");
					// this.price is the TextView field, because the local double price hides it
					// inside this method.
					this.price.setText(textureprice/(double)1000+"");
					break;
				}
			}
		}
	}
}
