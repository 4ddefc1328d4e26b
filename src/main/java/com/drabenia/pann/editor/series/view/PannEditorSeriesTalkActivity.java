/*
 * Builds and edits an ordered series of talks. The list comes from the selected_series extra, and
 * refreshList shows only entries whose selected flag is set, either in a DragSortListView or as an
 * empty layout with a load button. The load buttons request page 1 of the user's talks.
 * openMyTalkPicker starts PannEditorMyTalkActivity with request code 0, and onActivityResult
 * replaces the list with the one it returns. Dragging and swipe removal go through
 * SeriesTalkAdapter, which passes its list back through setSelectedTalks. The complete button
 * (menu id 6) returns the selected entries under series_talk.
 */
package com.drabenia.pann.editor.series.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.TutorialPopup;
import com.mobeta.android.dslv.DragSortListView;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.series.model.SeriesTalk;
import com.drabenia.pann.seriestalk.MyTalkLoader;
import com.drabenia.pann.seriestalk.SeriesTalkLoader;

import java.util.ArrayList;

/**
 * 시리즈 톡을 등록하고 수정하는 Activity.
 * <p/>
 * 선택된 대화가 없을 경우 시리즈를 설정하도록 보여준다.
 * 시리즈 톡이 있을 경우 DragSortListView 에 표시되도록 한다.
 *
 * Intent Data
 *  - (String) series_id: 선택된 시리즈톡 ID
 *  - (String) pann_id: 선택된 pann ID
 *  - (ArrayList<MyTalk>) selected_series: 현재 시리즈톡 목록
 *  - (String) svcGb: 사용자 구분
 *  - (ArrayList<MyTalk>) selected_my_talk_list: 나만의 대화페이지에서 선택된 목록
 *  - (ArrayList<MyTalk>) series_talk: 수정된 시리즈톡 데이터 결과
 */
public class PannEditorSeriesTalkActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener, View.OnClickListener {
	
	/**
	 * 한 페이지에 보여지는 아이템 수
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * refreshList compares the number of selected entries with this value. When it is zero, the
	 * empty layout is shown instead of the list.
	 */
	private final int defaultCount = 0;

	private Context context = null;
	private ActionBar2 topBar = null;
    private DragSortListView listView = null;
	private SeriesTalkAdapter adapter = null;

	// 현재 시리즈톡 목록
	private ArrayList<MyTalk> selectedTalks = null;

	// 선택된 시리즈톡 ID
	private String seriesId = null;

	// 선택된 pann ID
	private String panId = null;
	
	// 사용자 구분
	private String serviceType = null;
 	
	// 현재 페이지
	private int currentPage = 0;
	
	// 전체 페이지 수
	private int totalPages = 0;
	
	// 추가 페이지 유무
	private boolean hasMorePages = false;
	
	/**
	 * Create toolbar.
	 */
	private void initToolbar() {

		//커스텀 ActionBar
		topBar = new ActionBar2(this.context);
		topBar.setLeftButton(1);
		topBar.setRightButton(2);
		topBar.setTitle(R.string.editor_series_title);
		topBar.setOnButtonClicklistener(this);

		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actBar.setCustomView(topBar);

		Toolbar tools = (Toolbar)topBar.getParent();
		tools.setContentInsetsAbsolute(0,0);
	}

	/**
	 * Setup listeners.
	 */
	private void setupListeners() {
		/// 나만의 대화 불러오기
		((RelativeLayout)findViewById(R.id.btn_load_my_talk)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.btn_no_series_load_my_talk)).setOnClickListener(this);

		//Dragsort listview
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);

		//Scrollview listener
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) { }
	         
			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (hasMorePages && adapter != null && selectedTalks != null) {
					if (hasMorePages) {
						// When the last visible row reaches the end, hasMorePages is cleared
						// before the request so more scroll events don't ask for the same page
						// again. onSeriesPageLoaded sets it again when more pages remain.
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
							hasMorePages = false;
							loadSeriesPage(currentPage + 1);
						}
					}
				}
			}
		});
	}

	/**
	 * Setup listview.
	 */
	private void setupListView() {
		listView = (DragSortListView) findViewById(R.id.listview);
	}
	
	/**
	 * Intent 로 넘어온 데이터 설정
	 */
	@SuppressWarnings("unchecked")
	public void readIntentExtras()
	{
		Intent intent = getIntent();
		seriesId = intent.getStringExtra("series_id");//시리즈id
		panId = intent.getStringExtra("pann_id");//pann id
		// This is null when the extra is absent. refreshList and onSeriesPageLoaded handle null,
		// but isPannSelected and onButtonClick need a list.
		selectedTalks = intent.getParcelableArrayListExtra("selected_series");
		serviceType = intent.getStringExtra("svcGb");//사용자구분
	}
	
    /**
	 * Refresh list.
	 */
	public void refreshList() {

		// 선택된 항목만 표시한다
		ArrayList<MyTalk> selTalks = new ArrayList<MyTalk>();
		if(selectedTalks != null) {
			for(MyTalk v : selectedTalks){
				if(v.isSelected()) {
					selTalks.add(v);
				}
			}
		}

		// No selected entries hides the list and its load button and shows the empty layout. The
		// second setCompleteState argument is false here and true when entries exist.
		if(defaultCount == selTalks.size()){
			listView.setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.btn_load_my_talk)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.no_series_layout)).setVisibility(View.VISIBLE);
			topBar.setCompleteState(false, false);

		} else {
			topBar.setCompleteState(false, true);
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.btn_load_my_talk)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.no_series_layout)).setVisibility(View.GONE);

			// A new adapter is built each time over the freshly filtered list. After a drag or
			// removal, the adapter hands that list back, so selectedTalks then holds only selected
			// entries in their shown order.
			adapter = new SeriesTalkAdapter(this, selTalks);
			listView.setAdapter(adapter);
		}
	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			if(resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				// Code 0 is the request code used by openMyTalkPicker.
				case 0:
					
					// The picker returns its whole loaded list with updated selected flags.
					// refreshList then keeps only the entries that are selected.
					ArrayList<MyTalk> returnTalkList =  data.getParcelableArrayListExtra("selected_my_talk_list");				

					selectedTalks = null;
					selectedTalks = returnTalkList;
					
					refreshList();
					break;
				default:
					break;
				}
			}
		}



		@Override
	public void onClick(View view) {
		int id = view.getId();
		if( (id == R.id.btn_load_my_talk) || (id == R.id.btn_no_series_load_my_talk) ) {
			StatClick.requestDummyApi(this, "PNN015", null, null, null);
			loadMyTalkPage(1);

		}
	}

	/**
	 * Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.pann_editor_series_talk_main); //레이아웃 설정

		// Order matters. The extras must be read before refreshList. listView must exist before
		// setupListeners attaches to it. topBar must exist because refreshList calls
		// setCompleteState.
		readIntentExtras();//Intent data
		initToolbar();//initialize toolbar
		setupListView();//listView 설정
		setupListeners();

		refreshList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		context = null;
		listView = null;//리스트 초기화

		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 윈도우 포커스 변경 Event
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		final Context ctxt = this;

		// Show tutorial.
        if (PreferenceUtil.getInstance().getBoolean(ctxt, "tutorial_load_my_talk_show", true)) {
            showTutorial(3);
        }
	}

	/**
	 * 튜토리얼을 보여준다.
	 */
	public void showTutorial(int tutorialType) {
		TutorialPopup pop = new TutorialPopup(this);
		pop.setTutorialType(tutorialType);
		// The popup anchors under the empty-state load button, with its 12dp and 7dp offsets
		// converted to pixels for this screen.
		pop.showDropDownAt((RelativeLayout)findViewById(R.id.btn_no_series_load_my_talk), DataUtil.dpToPx(this, 12.0F), DataUtil.dpToPx(this, 7.0F));
	}
	
    /**
     * 나만의 대화 페이지를 요청한다.
     */
    public void loadMyTalkPage(int page) {
		MyTalkLoader seriesTalkLoader = new MyTalkLoader(this);
		try {
			seriesTalkLoader.requestMyTalks(page, serviceType);
		} catch (Exception e) {
			Logger.error(PannEditorSeriesTalkActivity.class.getSimpleName(), e);
		}
	}
    
    /**
     * 시리즈톡 목록을 불러온다.
     */
    public void loadSeriesPage(int page) {
    	// With no series id, nothing is requested and the empty layout is shown.
    	if(DataUtil.isEmpty(seriesId)){
				listView.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.no_series_layout)).setVisibility(View.VISIBLE);
    		return;
    	}
    	
		SeriesTalkLoader seriesTalkLoader = new SeriesTalkLoader(this);
		try {
			seriesTalkLoader.requestSeriesTalks(seriesId, panId, page, serviceType);
		} catch (Exception e) {
			Logger.error(PannEditorSeriesTalkActivity.class.getSimpleName(), e);
		}
	}
    
    /**
     * 나만의 대화 선택 페이지를 열어준다.
     * @param seriesTalkData 나만의대화 데이터
     */
    public void openMyTalkPicker(SeriesTalk seriesTalkData) {
    	// The picker opens only when the loaded data reports at least one result. Otherwise a
    	// short toast is shown.
    	if(seriesTalkData != null && seriesTalkData.getTotalResults()!=0) {
			Intent intent = new Intent(this, PannEditorMyTalkActivity.class);
	    	// The current list is passed along so the picker can mark earlier picks as checked.
	    	intent.putExtra("selected_series", selectedTalks);
	    	intent.putExtra("my_talk", seriesTalkData);
	    	intent.putExtra("pann_id", panId);
	    	
	    	startActivityForResult(intent, 0);
    	} else {
    		Toast.makeText(this, R.string.editor_mytalk_empty, Toast.LENGTH_SHORT).show();
    	}
    }
    
    
    /**
     * 시리즈톡의 페이지가 성공적으로 불러오면 호출된다.
     */
    public void onSeriesPageLoaded(SeriesTalk talk) {
    	if(talk == null) {
    		return;
    	}
    	
    	currentPage = talk.getPage();
    	// totalResults / PAGE_SIZE rounded up, so 45 results give 3 pages.
    	totalPages = (talk.getTotalResults() + PAGE_SIZE - 1) / PAGE_SIZE;
		// Paging continues while the loaded page is below the page count. For example, page 3 of 3
		// ends paging.
		if(currentPage < totalPages){
			hasMorePages = true;
		} else {
			hasMorePages = false;
		}
		// The first page loaded onto a null list becomes the list itself. Later pages are appended
		// in order.
		if(selectedTalks == null) {
			selectedTalks = talk.getMyTalkList();
		} else {
			selectedTalks.addAll(talk.getMyTalkList());
		}
		
		refreshList();
    }
    
    /**
     * 요청 ID 에 대한 대화 선택 여부를 반환한다.
     * @param pannId 선택 여부를 확인할 대화 식별 ID
     * @return 선택 여부
     */
    public boolean isPannSelected(String pannId) {
    	if(DataUtil.isEmpty(pannId)) {
    		return false;
    	} else {
    		// Any entry with an equal pann id counts, whether or not its selected flag is set.
    		int count = selectedTalks.size();
    		
    		for(int i=0; i<count; i++) {
    			if(pannId.equals(selectedTalks.get(i).getPannId())) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    public void setSelectedTalks(ArrayList<MyTalk> selectedTalks){
    	this.selectedTalks = selectedTalks;
    }
    
    
 
	@Override
	public void onButtonClick(int menuId) {
		
		if(4 == menuId){
			finish();
		} else if(6 == menuId) {
			ArrayList<MyTalk> returnList = new ArrayList<MyTalk>();
			// Only entries whose flag is set are returned, in the current list order.
			for(MyTalk v : selectedTalks) {
				if(v.isSelected()) {
					returnList.add(v);
		}
			}
			
			// The launching intent is reused as the result, so its original extras go back along
			// with series_talk.
			Intent intent = getIntent();
			intent.putExtra("series_talk", returnList);
			setResult(Activity.RESULT_OK, intent);
		
			finish();
		}
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to){
			// Dropping an item on its own position changes nothing, so no list update or redraw
			// happens.
			if(from != to){
				adapter.moveItem(from, to);
			}
			
		}
	};

	// dragsort 삭제 callback
	private DragSortListView.RemoveListener removeListener =
			new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					adapter.removeItem(which);
				}
			};
}
