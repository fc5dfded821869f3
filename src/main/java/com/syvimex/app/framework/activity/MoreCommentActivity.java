/*
 * Shows paged comments for the item whose id arrives in the launching intent, with two kinds of
 * comment chosen by flag: getPinglun when true and getBuyPinglun when false. DetailClass replies
 * through the handler. Message 10 delivers one page, which is appended to all, and message 0 ends
 * both the refresh and the load-more animations. Pull-to-refresh and tab switches clear the list
 * and restart at page 1, while load-more increments page.
 */
package com.syvimex.app.framework.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syvimex.app.R;
import com.syvimex.app.Uzi.PromptManager;
import com.syvimex.app.Uzi.PullToRefreshLayout;
import com.syvimex.app.framework.adapter.CommentAdapter;
import com.syvimex.app.framework.bean.Comment;
import com.syvimex.app.gogoing.DetailClass;

import java.util.ArrayList;
import java.util.List;

public class MoreCommentActivity extends BaseActivity {

	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton view_rb_back1;
	private RadioButton view_rb_back2;
	private ImageView img;
	private ListView listView;
	private PullToRefreshLayout ptrl;
	/**
	 * Read from the intent in dealLogicAfterInitView, so it is null until then.
	 */
	private String id;
	DetailClass detailClass;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
				ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;

			// Appends the page to the accumulated list, then creates the adapter on the first
			// reply or, after that, sets its num to the total. For example, two replies of 10
			// comments give num 20.
			case 10:
				list = (List<Comment>) msg.obj;
				for (int i = 0; i < list.size(); i++) {
					all.add(list.get(i));
				}
				if (commentAdapter == null) {
					commentAdapter = new CommentAdapter(all,
							MoreCommentActivity.this);
					listView.setAdapter(commentAdapter);
				} else {
					commentAdapter.num = all.size();
					commentAdapter.notifyDataSetChanged();
				}
				// Ends both pull indicators on every page reply, since only one of them is in
				// progress.
				handler.sendEmptyMessage(0);
				PromptManager.closeProgressDialog();
				break;
			}
		};
	};

	List<Comment> list;
	List<Comment> all = new ArrayList<Comment>();
	CommentAdapter commentAdapter = null;
	private int page = 1;
	private int rows = 10;
	/**
	 * Set by the two tab buttons so that later refresh and load-more requests fetch the same kind
	 * of comment.
	 */
	private boolean flag = true;

	@Override
	public void setContentLayout() {

		setContentView(R.layout.more_comment);
	}

	@Override
	public void dealLogicBeforeInitView() {

		detailClass = new DetailClass(this, handler);
	}

	@Override
	public void initView() {

		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		view_rb_back1 = (RadioButton) findViewById(R.id.view_rb_back1);
		view_rb_back2 = (RadioButton) findViewById(R.id.view_rb_back2);
		img = (ImageView) findViewById(R.id.img);
		listView = (ListView) findViewById(R.id.content_view);

		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				// The list is cleared before requesting page 1 so the reply replaces the old
				// contents rather than adding to them.
				all.clear();
				page = 1;
				if (flag) {
					detailClass.getPinglun(id, "10", new StringBuilder().append(
							page).toString());
				} else {
					detailClass.getBuyPinglun(id, "10", new StringBuilder()
							.append(page).toString());
				}

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page number is incremented before the request, so page 1 becomes 2 on the
				// first load-more.
				page++;
				if (flag) {
					detailClass.getPinglun(id, "10", new StringBuilder()
							.append(page).toString());
				} else {
					detailClass.getBuyPinglun(id, "10", new StringBuilder()
							.append(page).toString());
				}
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {

		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		img.setOnClickListener(this);
		view_rb_back1.setOnClickListener(this);
		view_rb_back2.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		detailClass.getPinglun(id, "10", new StringBuilder().append(page)
				.toString());
	}

	@Override
	public void onClickEvent(View view) {

		switch (view.getId()) {
		case R.id.img:
			finish();
			break;
		// Each upper button forwards to its matching tab button, so both run the same reload.
		case R.id.rb_1:
			view_rb_back1.performClick();
			break;
		case R.id.rb_2:
			view_rb_back2.performClick();
			break;

		case R.id.view_rb_back1:
			flag = true;
			all.clear();
			page = 1;
			// Dropping the adapter makes the next reply create a new one bound to all; rows is 10,
			// the same page size the other requests pass as "10".
			commentAdapter = null;
			detailClass.getPinglun(id, new StringBuilder().append(rows)
					.toString(), new StringBuilder().append(page).toString());
			break;
		case R.id.view_rb_back2:
			flag = false;
			all.clear();
			commentAdapter = null;
			page = 1;
			detailClass.getBuyPinglun(id, "10", new StringBuilder()
					.append(page).toString());
			break;
		default:
			break;
		}
	}

}
