/*
 * Profile screen that shows the current user's nickname, sex and avatar from BaseApplication.user.
 * From it the user can log out, change sex through a small dialog, replace the avatar, or open the
 * nickname, address and password screens. The base-class hooks must run in order, because initView
 * uses the BitmapUtils built in dealLogicBeforeInitView. The avatar flow runs in steps: the dialog
 * from bulidTx launches the camera (request 1) or the gallery picker (request 2). onActivityResult
 * then turns the result into a file path, uploads it with the user id through toJavaService, and
 * decodes a downsampled copy into this screen and My.img_head.
 */
package com.syvimex.app.framework.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.Mydialog;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.Uzi.RoundImageView;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;
import com.syvimex.app.framework.fragment.My;
import com.syvimex.app.gogoing.LoginClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationActivity extends BaseActivity{
	private ImageView  imageView_back;
	private LinearLayout linearlayout_touxiang,linearLayout_nicheng,linearlayout_sex,linearlyout_address,linearlayout_updataPassword;
	private RoundImageView  imageView_touxiang;
	private TextView  textView_sex;
	private Button btn_yes;
	public	static TextView  textView_nicheng;
	private LoginClass loginClass;
	BitmapUtils bitmapUtils;
	HttpUtils httpUtils;
	/**
	 * Holds whichever dialog was opened last, avatar or sex; the dialog-row cases in onClickEvent
	 * dismiss through this field, so they rely on the matching build method having just assigned
	 * it.
	 */
	Mydialog builder;
	File file = null;
	String path = "";
	/**
	 * Rebuilt for every upload in onActivityResult, so the userId and file parts of an earlier
	 * upload are not carried over.
	 */
	RequestParams params;
	/**
	 * LoginClass is given this handler in dealLogicAfterInitView; cases 0 and 1 write the sex
	 * label and case 2 runs the same quit-and-restart sequence as logging out.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//改变性别的方法
				case 0:
					textView_sex.setText("男");

					break;
				case 1:
					textView_sex.setText("女");

					break;
				case 2:
					baseApplication.quit();
					startActivity(new Intent(MyInformationActivity.this, MainActivity.class));

					break;
				default:
					break;
			}

		}

	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.gerenziliao);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// Built here, before initView, because initView immediately uses it to load the avatar
		// from the user's avatar URL.
		bitmapUtils= new BitmapUtils(this);

	}

	@Override
	public void initView() {
		httpUtils=new HttpUtils();

		imageView_back=(ImageView) findViewById(R.id.imageView_back);
		linearlayout_touxiang=(LinearLayout) findViewById(R.id.linearlayout_touxiang);
		imageView_touxiang =(RoundImageView) findViewById(R.id.imageView_touxiang);
		linearLayout_nicheng =(LinearLayout) findViewById(R.id.linearLayout_nicheng);
		textView_nicheng =(TextView) findViewById(R.id.textView_nicheng);
		linearlayout_sex=(LinearLayout) findViewById(R.id.linearlayout_sex);
		textView_sex =(TextView) findViewById(R.id.textView_sex);
		linearlyout_address=(LinearLayout) findViewById(R.id.linearlyout_address);
		linearlayout_updataPassword=(LinearLayout) findViewById(R.id.linearlayout_updataPassword);

		btn_yes =(Button) findViewById(R.id.btn_yes);
		// Every shown value comes from the shared BaseApplication.user, which must already be set
		// when this screen opens; textView_nicheng is static, so it can be reached without this
		// instance.
		textView_nicheng.setText(BaseApplication.user.getUser_name());
		textView_sex.setText(BaseApplication.user.getSex());
		bitmapUtils.display(imageView_touxiang, BaseApplication.user.getAvatar());

		//把当前类作为一个监听器
		btn_yes.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		linearlayout_touxiang.setOnClickListener(this);
		linearLayout_nicheng.setOnClickListener(this);
		linearlayout_sex.setOnClickListener(this);
		linearlyout_address.setOnClickListener(this);
		linearlayout_updataPassword.setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {
		// The sex-change calls below pass 0 or 1, the same values as the handler cases that write
		// the matching label.
		loginClass =new LoginClass(MyInformationActivity.this,handler);
	}
	//点击事件进行处理
	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
		//返回键
		case R.id.imageView_back:
			finish();
			break;
		//退出登录
		case R.id.btn_yes:
			//清空用户信息并退出登录
			BaseApplication.id = "";
			// Blanks every stored identity value, marks the app logged out, then quits and reopens
			// MainActivity, the same sequence handler case 2 runs.
			BaseApplication.useid = "";
			BaseApplication.token="";
			baseApplication.setLoginStatus(false);
			baseApplication.quit();
			startActivity(new Intent(MyInformationActivity.this, MainActivity.class));

			break;
			//弹出选择性别的窗口 选择男
		case R.id.title_nan:
			// Reachable only while the sex dialog from bulidSex is showing, so builder refers to
			// that dialog here.
			loginClass.ChageSex("男", 0);
			builder.dismiss();
			break;
			//弹出选择性别的窗口 选择女
		case R.id.title_nv:
			loginClass.ChageSex("女", 1);
			builder.dismiss();
			break;
			//修改头像，弹出修改头像的窗口
		case R.id.linearlayout_touxiang:
			bulidTx();

			break;
			//修改昵称，跳转到修改昵称的界面
		case R.id.linearLayout_nicheng:
			startActivity(new Intent(MyInformationActivity.this, UiNicnameActivity.class));

			break;
			//修改性别的方法
		case R.id.linearlayout_sex:
			bulidSex();
			break;
			//跳转到地址管理的界面
		case R.id.linearlyout_address:
			startActivity(new Intent(MyInformationActivity.this, UiMyAddressActivity.class));
			break;
			//跳转到修改密码的界面
		case R.id.linearlayout_updataPassword:
			startActivity(new Intent(MyInformationActivity.this, UiSetPassActivity.class));
			break;

			//选择相机拍摄照片
		case R.id.title_photo:
			// The generated name is kept in the filename field because the camera result arrives
			// later in onActivityResult, which rebuilds the same external-storage path from it;
			// the timestamp keeps each capture distinct.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Environment.getExternalStorageDirectory()得到Sdcard目录，
			filename ="userphoto" + System.currentTimeMillis() + ".jpg";
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename)));// 指定照片存储路径（这里存sd卡跟目录）
			// Request code 1 routes the result to the camera branch of onActivityResult; the
			// picker below uses 2.
			startActivityForResult(openCameraIntent, 1);// 获取照片并处理。
			builder.dismiss();

			break;
			//手动触摸选择图片
		case R.id.title_image:
			// Picks from the external image collection; the returned content Uri is turned into a
			// file path later by getAbsoluteImagePath.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, 2);// 获取照片并处理。
			builder.dismiss();
			break;

		default:
			break;

		}//switch

	}
	//弹出修改头像的窗体
	private void bulidTx() {

		// 创建对话框
		builder = new Mydialog(MyInformationActivity.this, R.style.MyDialog);
		// Both rows send their clicks to onClickEvent, where the title_photo and title_image cases
		// start the camera or picker and then dismiss this dialog.
		View view =LayoutInflater.from(MyInformationActivity.this).inflate(R.layout.mycenterbuilder, null);
		// 设置外部dialog视图
		builder.setContentView(view);
		//拍照模式
		LinearLayout title_photo = (LinearLayout)view.findViewById(R.id.title_photo);
		title_photo.setOnClickListener(this);

		//图片库模式
		LinearLayout title_image = (LinearLayout)view.findViewById(R.id.title_image);
		title_image.setOnClickListener(this);

		builder.show();
	}

	//弹出性别的窗口
	private void bulidSex() {

		// 创建对话框
		builder = new Mydialog(MyInformationActivity.this, R.style.MyDialog);
		// Same pattern as bulidTx: the rows' clicks reach the title_nan and title_nv cases, which
		// dismiss the dialog through builder.
		View view =LayoutInflater.from(MyInformationActivity.this).inflate(R.layout.buildersex, null);
		// 设置外部dialog视图
		builder.setContentView(view);

		//男
		LinearLayout title_nan = (LinearLayout)view.findViewById(R.id.title_nan);
		title_nan.setOnClickListener(this);

		//女
		LinearLayout title_nv = (LinearLayout)view.findViewById(R.id.title_nv);
		title_nv.setOnClickListener(this);
		builder.show();
	}



	//把图片裁剪成圆角（圆形）图片
	@SuppressLint("ResourceAsColor") private Bitmap toOvalBitmap(Bitmap mbmp) {
		System.out.println("图片是否变成圆形模式了+++++++++++++");
		Bitmap output = Bitmap.createBitmap(mbmp.getWidth(), mbmp.getHeight(), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(output);  
		Paint paint = new Paint();  
		Rect rect = new Rect(0, 0, mbmp.getWidth(), mbmp.getHeight());  
		RectF rectf = new RectF(rect);  
		paint.setAntiAlias(true);  
		canvas.drawARGB(0, 0, 0, 0);  
		canvas.drawRoundRect(rectf, mbmp.getWidth()/2, mbmp.getHeight()/2, paint);  
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
		canvas.drawBitmap(mbmp, rect, rect, paint);  
		return output; 
	}//



	// 根据Uri查询图片的本地路径
	protected String getAbsoluteImagePath(Uri uri) {  
		// Asks the media store for the DATA column, the image's file path. The test below checks
		// the index first, so a null cursor (index -1) is never touched; a missing row or a null
		// path also falls back to copyToCache.
		String[] proj = {MediaStore.Images.Media.DATA};  
		// 查询多媒体数据库
		Cursor cursor = managedQuery(uri, proj, null, null, null);  
		// 获得图片路径所在列的索引
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		// 将光标移至开头 ， 这个很重要，不小心很容易引起越界     
		if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
			// 不在媒体库里的图片（文档、文件等 Uri）没有本地路径：复制到缓存目录再用
			return copyToCache(uri);
		}
		// 最后根据索引值获取图片路径     
		return cursor.getString(column_index);  
	}  

	private String copyToCache(Uri uri) {
		// One fixed name in the app cache directory, so each call overwrites the previous copy;
		// the path is returned even when an IOException stopped the copy.
		File copy = new File(getCacheDir(), "picked_avatar.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copy.getPath();
	}

	private String filename;
	/**
	 * Upload endpoint built from Contacts, shared by the camera and gallery branches.
	 */
	String url_tx = Contacts.HOST + Contacts.Touxiang;
	//拍照或选择图片后的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			//拍照返回
		case 1:
			// Decodes the photo the camera was told to write under filename; when no file was
			// written, decoding gives null and the upload and preview are skipped.
			Bitmap bm =BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath()+"/"+filename);  
			if (bm!= null) {
				float mWidth = bm.getWidth();// 图片宽度
				float mHeight = bm.getHeight();// 图片高度
				bm = zoomImage(bm, mWidth / 8, mHeight / 8);// 压缩后图片的宽和高

				String filepath =Environment.getExternalStorageDirectory().getPath()+"/"+filename;

				File file = new File(filepath);
				//上传头像
				params = new RequestParams();
				params.addBodyParameter("userId", BaseApplication.id);
				params.addBodyParameter("file", file);
				toJavaService(url_tx, params);
				//加载大图片
				Bitmap bitmap = Ysbitmap(filepath, imageView_touxiang);
				imageView_touxiang.setImageBitmap(bitmap);
				My.img_head.setImageBitmap(bitmap);
			}
			break;
			//选择相册的照片
		case 2:
			//从相册里面取出相片
			if (null != data) {
				//这个是从相册里面拿出图片的路径
				System.out.println(getAbsoluteImagePath(data.getData()));
				BitmapFactory.decodeFile(getAbsoluteImagePath(data.getData())); 
				// Either a media-store path or the cache copy written by copyToCache.
				String filepath =getAbsoluteImagePath(data.getData());  
				File file = new File(filepath);
				//上传图片
				params = new RequestParams();
				params.addBodyParameter("userId", BaseApplication.id);
				params.addBodyParameter("file", file);
				toJavaService(url_tx, params);
				Bitmap mBitmap = Ysbitmap(filepath, imageView_touxiang);
				imageView_touxiang.setImageBitmap(mBitmap);
				My.img_head.setImageBitmap(mBitmap);
			}
			break;

		default:
			break;
		}

	}

	//加载图片
	private Bitmap Ysbitmap(String filepath, RoundImageView img) {
		// Two passes: the first reads only the image size into options, which
		// calculateInSampleSize compares with the view's current size; the second decodes at that
		// reduced sample rate.
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(filepath, options);  
		options.inSampleSize = calculateInSampleSize(options, img.getWidth(), img.getHeight());  
		options.inJustDecodeBounds = false;  
		return BitmapFactory.decodeFile(filepath, options);  
	}
	//根据图片大小比例
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)  
	{  
		// The ratio comes from the shorter side: a 4000x3000 image for a 200x200 view is
		// landscape, so round(3000/200) = 15; 1000x2000 for 250x250 gives round(1000/250) = 4; an
		// image already within the requested size keeps 1.
		int width = options.outWidth;  
		int height = options.outHeight;  
		int inSampleSize = 1;  
		if (height > reqHeight || width > reqWidth)   
		{  
			if (width > height)   
			{  
				inSampleSize = Math.round((float)height/(float)reqHeight);  
			} else  
			{  
				inSampleSize = Math.round((float)width/(float)reqWidth);  
			}  

		}  
		return inSampleSize;  

	}
	/** 
	 * 缩放Bitmap满足上传服务器要求 
	 *  
	 * @param bgimage 
	 * @param newWidth 
	 * @param newHeight 
	 * @return 
	 */  
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,  
			double newHeight) {  
		// 获取这个图片的宽和高  
		float width = bgimage.getWidth();  
		float height = bgimage.getHeight();  
		// 创建操作图片用的matrix对象  
		Matrix matrix = new Matrix();  
		// 计算宽高缩放率  
		float scaleWidth = ((float) newWidth) / width;  
		// X and y factors are independent, so proportions change unless the targets match the
		// source ratio; 4000x3000 to 500x375 gives 0.125 for both.
		float scaleHeight = ((float) newHeight) / height;  
		// 缩放图片动作  
		matrix.postScale(scaleWidth, scaleHeight);  
		// Filtering is on, smoothing the scaled pixels.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);  
	}  

	/**
	 * Shows a progress dialog, then posts the params. The dialog is closed on failure and after any
	 * reply.
	 */
	public  void toJavaService(String url, RequestParams params) {
		// Uses httpUtils created in initView, so it must not be called before the view is set up.
		PromptManager.showProgressDialog(MyInformationActivity.this, "正在上传 ...");  
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				try {
					String json = arg0.result;
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.getString("code");
					// Only the string code "200" counts as success; any other code, or a reply
					// that is not JSON or lacks code (JSONException), shows the failure toast.
					if(code.equals("200")){
						jsonObject.getString("data");

						showToast("上传成功！");

					}else {
						showToast("上传失败！");
					}
					PromptManager.closeProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					PromptManager.closeProgressDialog();
					showToast("上传失败！");
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				PromptManager.closeProgressDialog();
				// Transport errors show a network message rather than the upload-failure text.
				PromptManager.showToast(MyInformationActivity.this, "网络异常");
			}
		});

	}

}
