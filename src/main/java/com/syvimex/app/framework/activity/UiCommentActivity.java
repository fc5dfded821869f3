/*
 * Lets the user rate an order with two rating bars, write a comment and attach up to three photos
 * from the camera or gallery, then submits it to the server. Tapping a photo slot records its
 * index and view in whichOne and currrent_imaView, then opens a camera/gallery dialog;
 * onActivityResult later reads that state, stores the image path in imgStrs and reveals the next
 * slot. The submit button sends the shop rating as a separate GET through ToPinjia and posts the
 * comment, the other rating and each stored image as a multipart form through toJavaService. A
 * response code of "200" shows a toast and closes the screen.
 */
package com.syvimex.app.framework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.application.BaseApplication;
import com.syvimex.app.contant.Contacts;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UiCommentActivity extends BaseActivity {
	private ImageView img_finish;
	private RatingBar modBar;
	private RatingBar shopBar;
	private EditText comment_comment;
	private ImageView comment_pic;
	private ImageView comment_pic2;
	private ImageView comment_pic3;
	private Button comment_btn;
	/**
	 * id comes from the "id" intent extra and is sent as fId in the form and appended to the
	 * shop-rating URL.
	 */
	private String id,userId;
	/**
	 * Counts the visible photo slots, from 1 to 3; every successful image result advances it, even
	 * one that replaces a picture in an already filled slot.
	 */
	private int picNum=1;
	private ImageView currrent_imaView;
	/**
	 * The camera output name is kept in a field because the camera result arrives later in
	 * onActivityResult, which rebuilds the same path from it.
	 */
	private String filename;
	private int whichOne=0;
	/**
	 * Holds one file path per slot; an empty string marks a slot with no picture.
	 */
	private String[] imgStrs=new String[3];
	HttpUtils http;
	RequestParams params;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_comment);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		// Each entry starts as "" so UploadComment can call equals on all three without hitting
		// null.
		imgStrs[0]="";
		imgStrs[1]="";
		imgStrs[2]="";
		http=new HttpUtils();
		img_finish = (ImageView) findViewById(R.id.img);
		TextView text=(TextView) findViewById(R.id.text);
		text.setText("订单评价");
		modBar = (RatingBar) findViewById(R.id.comment_mod);
		shopBar = (RatingBar) findViewById(R.id.comment_shop);
		comment_comment=(EditText) findViewById(R.id.comment_comment);
		comment_pic=(ImageView) findViewById(R.id.comment_pic);
		comment_pic2=(ImageView) findViewById(R.id.comment_pic2);
		comment_pic3=(ImageView) findViewById(R.id.comment_pic3);
		comment_btn=(Button) findViewById(R.id.comment_btn);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		userId=intent.getStringExtra("userId");
	}

	@Override
	public void dealLogicAfterInitView() {
		img_finish.setOnClickListener(this);
		comment_pic.setOnClickListener(this);
		comment_pic2.setOnClickListener(this);
		comment_pic3.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
	}
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.comment_pic:
			// The slot index and view must be set before the dialog opens, because
			// onActivityResult reads them when the picture comes back.
			whichOne=0;
			currrent_imaView=(ImageView)v;
			GetPicDialog();
			break;
		case R.id.comment_pic2:
			whichOne=1;
			currrent_imaView=(ImageView)v;
			GetPicDialog();
			break;
		case R.id.comment_pic3:
			whichOne=2;
			currrent_imaView=(ImageView)v;
			GetPicDialog();
			break;
		case R.id.comment_btn:
			UploadComment();
			break;
		case R.id.img:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the shop rating as a GET with userType fixed at 2; the response is only printed and a
	 * failure is ignored.
	 */
	public void ToPinjia(){
		// The cast truncates, so 3.5 stars is sent as level 3.
		int index=(int)shopBar.getRating();
		String level2 =index+"";
		String path=Contacts.HOST + Contacts.PrintSiteComment + id + "&userId="+BaseApplication.id+"&userType="
				+ 2 + "&level=" + level2;
		http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject jsonObject;
				String json = arg0.result;
				try {
					jsonObject = new JSONObject(json);
					System.out.println(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	/**
	 * Dialog item 0 starts the camera with request code 1, and item 1 opens the gallery with
	 * request code 2.
	 */
	private void GetPicDialog(){
		new AlertDialog.Builder(this).setTitle(R.string.chose_operation).setItems(R.array.picture_opertions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					Intent ImaegIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A timestamped name gives each capture its own file, so a new photo does not
					// overwrite the file of an earlier slot.
					filename = "xiaochun" + System.currentTimeMillis() + ".jpg";
					ImaegIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(), filename)));
					startActivityForResult(ImaegIntent, 1);
					break;
				case 1:
					Intent getImage = new Intent(Intent.ACTION_PICK,null);
					getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  "image/*");
					startActivityForResult(getImage, 2);
					break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp=null;
		switch (requestCode) {
			case 1:
				bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/" + filename);
				if (bmp != null) {
					float wight = bmp.getWidth();
					float height = bmp.getHeight();
					// Only the preview is shrunk to an eighth per side, so 4000x3000 becomes
					// 500x375; the stored path still points at the full-size file that gets
					// uploaded.
					bmp = zoomImage(bmp, wight/8, height/8);
					imgStrs[whichOne]=Environment.getExternalStorageDirectory().getPath() + "/" + filename;
					currrent_imaView.setImageBitmap(bmp);
					// Reveals the next empty slot; once picNum is 3 no case matches, so no further
					// slot appears.
					switch (picNum) {
					case 1:
						comment_pic2.setVisibility(View.VISIBLE);
						picNum=2;
						break;
					case 2:
						comment_pic3.setVisibility(View.VISIBLE);
						picNum=3;
						break;
					}
	            }
				break;
			case 2:
	            // data is null when the pick is cancelled; a provider may give no file path.
	            if(data!=null&&getAbsoluteImagePath(data.getData())!=null){
	            	System.out.println("**********"+getAbsoluteImagePath(data.getData()));
	            	Bitmap bm=BitmapFactory.decodeFile(getAbsoluteImagePath(data.getData()));
	            	imgStrs[whichOne]=getAbsoluteImagePath(data.getData());
	            	currrent_imaView.setImageBitmap(bm);
	            	switch (picNum) {
					case 1:
						comment_pic2.setVisibility(View.VISIBLE);
						picNum=2;
						break;
					case 2:
						comment_pic3.setVisibility(View.VISIBLE);
						picNum=3;
						break;
					}
	            }
				break;
		}
	}
	/**
	 * Resolves a gallery content URI to a file path by querying the MediaStore DATA column and
	 * reading it from the first row.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor =managedQuery(uri,proj, null,null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	String content="";
	/**
	 * Text is trimmed, so input made only of spaces counts as empty and just shows a toast;
	 * otherwise both requests are started independently, with the shop rating sent first.
	 */
	private void UploadComment(){
		content=comment_comment.getText().toString().trim();
		if(!content.equals("")){
			String path=Contacts.HOST+Contacts.CommentDetail;
			// Truncated like the shop rating: 4.5 stars becomes "4".
			String level=(int)modBar.getRating()+"";
			params = new RequestParams();
			params.addBodyParameter("type", "1");
			params.addBodyParameter("fId", id);
			params.addBodyParameter("userId", BaseApplication.id);
			params.addBodyParameter("userType", "2");
			params.addBodyParameter("content", content);
			params.addBodyParameter("level", level);
			// Every filled slot is added under the same "file" key, so the form carries from zero
			// to three file parts.
			for (int i = 0; i < imgStrs.length; i++) {
				if(!imgStrs[i].equals("")){
					params.addBodyParameter("file",new File(imgStrs[i]));
				}
			}
			ToPinjia();
			toJavaService(path, params);
		}else{
			showToast("请填写您的评价！");
		}
	}
	/**
	 * Each scale factor is the target size over the current size; a width of 4000 with a target of
	 * 500 gives 0.125, and createBitmap returns a new, filtered bitmap.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,(int) height, matrix, true);
	}
	/**
	 * Message 0 shows a success toast and closes the screen; message 1 shows a failure toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UiCommentActivity.this, "评论成功 ! ", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(UiCommentActivity.this, "评论失败...", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Shows a progress dialog and posts the form; any code other than "200" or an unparseable body
	 * shows the failure toast, while a network failure only closes the dialog.
	 */
	public void toJavaService(String path, RequestParams params) {
		PromptManager.showProgressDialog(this, "正在上传 ...");
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				JSONObject jsonObject;
				try {
					  String json = obj.result;
					  jsonObject = new JSONObject(json);
					  String code= jsonObject.getString("code");
					  if(code.equals("200")){
						  // getString throws when the response has no "data" key, which leads to
						  // the catch block and the failure toast even though the code was "200".
						  jsonObject.getString("data");
						  showToast("评论成功！");
						  finish();
					  }else{
						  showToast("评论失败...");
					  }
					  PromptManager.closeProgressDialog();
				} catch (JSONException e) {
					  e.printStackTrace();
					  PromptManager.closeProgressDialog();
					  showToast("评论失败...");
				}
			}
			@Override
			public void onFailure(HttpException arg0, String msg) {
				PromptManager.closeProgressDialog();
			}
		});
	}
}
