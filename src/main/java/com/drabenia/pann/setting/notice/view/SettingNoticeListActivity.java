/*
 * Paging runs through requestNextPage and onNoticeListLoaded. onCreate asks for the first page,
 * and each later page is asked for when the list is scrolled to its last row. When a page arrives,
 * onNoticeListLoaded appends its rows, records its page number and the total, and clears the
 * loading flag. The flag stops two requests at once, and the total stops requests past the end.
 */
package com.drabenia.pann.setting.notice.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.setting.notice.model.SettingNotice;
import com.drabenia.pann.setting.notice.task.NoticeListLoader;

import java.util.ArrayList;

/**
 * The service notices, a page at a time as the list is scrolled; a row opens the notice.
 */
public class SettingNoticeListActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener {

	/**
	 * The adapter's backing list; pages are appended to it in order.
	 */
	private final ArrayList<SettingNotice.Notice> notices = new ArrayList<SettingNotice.Notice>();
	private ArrayAdapter<SettingNotice.Notice> adapter = null;
	private NoticeListLoader loader = null;
	/**
	 * Last page received; 0 means none yet, so the next request is page 1.
	 */
	private int loadedPage = 0;
	private int totalResults = 0;
	/**
	 * True from a request until its answer, so repeated scroll events send no duplicates.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice_list);

		ActionBar2 actionBar2 = new ActionBar2(this);
		actionBar2.setLeftButton(1);
		actionBar2.setRightButton(1);
		actionBar2.setTitle(R.string.setting_notice);
		actionBar2.setOnButtonClicklistener(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBar2);
		((Toolbar) actionBar2.getParent()).setContentInsetsAbsolute(0, 0);

		ListView listView = (ListView) findViewById(R.id.notice_list);
		adapter = new ArrayAdapter<SettingNotice.Notice>(this, android.R.layout.simple_list_item_1, notices);
		listView.setAdapter(adapter);
		// The position maps straight onto notices because the adapter shows exactly that list.
		listView.setOnItemClickListener((parent, view, position, id) ->
				ActivityLauncher.openNoticeView(this, notices.get(position).getId()));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible. An empty list never asks, since onCreate
				// asks for the first page itself.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					requestNextPage();
				}
			}
		});

		loader = new NoticeListLoader(this);
		requestNextPage();
	}

	private void requestNextPage() {
		// Before any page arrives, loadedPage 0 skips the total check, since totalResults is still
		// 0. Example: with a total of 25 and 10 per page, after page 3 there are 25 rows and no
		// more are asked for.
		if (loading || (loadedPage > 0 && notices.size() >= totalResults)) {
			return;
		}
		loading = true;
		loader.requestNotices(loadedPage + 1);
	}

	public void onNoticeListLoaded(SettingNotice settingNotice) {
		// Cleared even on a null answer; loadedPage is unchanged then, so the next scroll asks for
		// the same page again.
		loading = false;
		if (settingNotice != null && settingNotice.getList() != null) {
			// The page number comes from the answer, not from the request.
			loadedPage = settingNotice.getPage();
			totalResults = settingNotice.getTotalResults();
			notices.addAll(settingNotice.getList());
			adapter.notifyDataSetChanged();
		}
		// The empty view is updated after every answer, including a failed first one.
		findViewById(R.id.setting_notice_empty).setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onButtonClick(int buttonId) {
		if (buttonId == 4) {
			finish();
		}
	}
}
