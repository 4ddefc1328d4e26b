package com.drabenia.pann.editor.series.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.series.model.SeriesTalk;
import com.drabenia.pann.seriestalk.MyTalkLoader;

import java.util.ArrayList;

/**
 * 시리즈 톡에서 나만의 대화 선택 Activity.
 *
 * Intent Data
 * - Input (String) pann_id: 목록에서 제외할 대화 ID
 * - Input (SeriesTalk) my_talk: 나만의 대화 첫 페이지 데이터
 * - Input (ArrayList<MyTalk>) selected_series: 선택된 나만의 대화 목록
 * - Output (ArrayList<MyTalk>) selected_my_talk_list: 나만의 대화 목록 결과
 */
public class PannEditorMyTalkActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener {

	/**
	 * 한 페이지에 나타나는 아이템 개수
	 */
	public static final int PAGE_SIZE = 20;

	private Context context = null;
	private ListView listView = null;
	private ActionBar2 topBar = null;
	private MyTalkAdapter adapter = null;
	
	// 나만의 대화 목록
	private ArrayList<MyTalk> talkList = null;

	// 선택된 나만의 대화 목록
	private ArrayList<MyTalk> selectedTalks = null;

	// 현재 로딩된 페이지
	private int currentPage = 0;

	// 총 페이지 수
	private int totalPages = 0;

	// 추가 페이지 유무
	private boolean hasMorePages =false;

	/**
	 * 사용자 구분 값.
	 */
	private String serviceType = "T";

	
 	/**
	 * Setup toolbar.
	 */
	private void initToolbar() {
		topBar = new ActionBar2(this.context);//커스텀 ActionBar
		topBar.setLeftButton(1);
		topBar.setRightButton(2);
		topBar.setTitle(R.string.editor_mytalk_title);
		topBar.setOnButtonClicklistener(this);

		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actBar.setCustomView(topBar);


		Toolbar tools = (Toolbar)topBar.getParent();
		tools.setContentInsetsAbsolute(0,0);
	}

	/**
	 * Setup scroll listener.
	 */
	private void setupScrollListener() {
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) { }
	         
			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// hasMorePages is cleared before the request so repeated scroll callbacks at the
				// bottom do not ask for the same page again. onTalkPageLoaded sets it again from
				// currentPage and totalPages.
				if (hasMorePages && adapter != null && talkList != null) {
					if (hasMorePages) {
						// True once the last visible row reaches the end of the adapter.
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
							hasMorePages = false;
							loadPage(currentPage + 1);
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
		listView = (ListView)findViewById(R.id.listview);//리스트 초기화
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * Intent 로 넘어온 데이터 설정
	 */
	@SuppressWarnings("unchecked")
	public void readIntentExtras()
	{
		Intent intent = getIntent();
		SeriesTalk seriesTalkData = null;
		String defaultPannId = intent.getStringExtra("pann_id");
		
		seriesTalkData = (SeriesTalk)intent.getParcelableExtra("my_talk");
		if(seriesTalkData != null ){

			// currentPage is the page the caller already loaded. totalPages is totalResults /
			// PAGE_SIZE rounded up, so 45 results give 3.
			currentPage = seriesTalkData.getPage();

			//페이지 수 계산
			totalPages = (seriesTalkData.getTotalResults() + PAGE_SIZE - 1) / PAGE_SIZE;

			// This is the same list object held by the my_talk extra, so the removal below changes
			// it too.
			talkList = seriesTalkData.getMyTalkList();

			// 전달된 대화ID가 있을경우 목록에서 삭제한다. 그래야지 중복된 대화가 표시되지 않음.
			int talkCount = talkList.size();
			// At most the first talk matching pann_id is removed. The break also keeps i within
			// range, because talkCount is not re-read after the removal. When DataUtil.isEmpty
			// holds for pann_id, nothing is removed.
			for(int i=0; i < talkCount; i++){

				if(DataUtil.isEmpty(defaultPannId)) continue;

				if(defaultPannId.equals(talkList.get(i).getPannId())) {
					talkList.remove(i);
					break;
				}
			}

			// For example, page 1 of 3 leaves more pages to load.
			if(currentPage < totalPages) hasMorePages = true;
			else hasMorePages = false;

		} else {
			// Without my_talk, talkList stays null and hasMorePages stays false, so scrolling
			// never requests a page.
			currentPage = 0;
			totalPages =0;
		}
		
		selectedTalks = intent.getParcelableArrayListExtra("selected_series");
		if(selectedTalks == null ){
			selectedTalks = new ArrayList<MyTalk>();
			
		} else {
			// Loaded talks whose pann id matches a selected entry of selected_series are marked
			// selected, so earlier picks show as checked. Talks on later pages are matched when
			// onTalkPageLoaded receives them.
			restoreSelection(talkList);
		}
	}
	
 	/**
	 * Refresh list.
	 */
	public void refreshList() {
		// The first call builds the adapter over talkList. Later calls only notify, which relies
		// on onTalkPageLoaded appending into that same list.
		if (adapter == null) {
			adapter = new MyTalkAdapter(context, talkList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}


	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
   /**
	 * Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.pann_editor_my_talk_main);//레이아웃 설정

		// readIntentExtras must run before refreshList, because the adapter is built from
		// talkList. setupListView must come before setupScrollListener, which uses listView.
		readIntentExtras();//Intent data
		initToolbar();//initialize toolbar
		setupListView();//listView 설정
		setupScrollListener();//scroll listener

		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// adapter.clear() empties the list it shares with talkList.
		context = null;
		listView = null;//리스트 초기화
		topBar = null;//상단바 초기화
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
     * 페이지 로딩 요청한다..
     */
    public void loadPage(int page) {
		// Exceptions are logged and dropped. The scroll listener already cleared hasMorePages, so
		// no further page is requested after a failure.
		MyTalkLoader seriesTalkLoader = new MyTalkLoader(this);
		try {
			seriesTalkLoader.requestMyTalks(page, serviceType);
		} catch (Exception e) {
			Logger.error(PannEditorMyTalkActivity.class.getSimpleName(), e);
		}
	}
    
    
    /**
     * 페이지가 로딩이 완료되고 화면을 갱신한다.
     * @param seriesTalkData 로딩된 페이지 데이터.
     */
    public void onTalkPageLoaded(SeriesTalk seriesTalkData, String seriveType) {
    	// On a null result, hasMorePages stays false and paging stops.
    	if(seriesTalkData == null){
    		return;
    	}
    	
    	currentPage = seriesTalkData.getPage();
    	restoreSelection(seriesTalkData.getMyTalkList());

    	
		if(talkList == null){
			talkList = seriesTalkData.getMyTalkList();
    	} else {
    		talkList.addAll(seriesTalkData.getMyTalkList());
		}
        
        // totalPages is only set from the my_talk extra and is not updated here.
        if(currentPage < totalPages) {
			hasMorePages = true;
        } else {
			hasMorePages = false;

        }
        
        // The returned service type is used for the next page request.
        this.serviceType = seriveType;
        
        refreshList();
    }

    /**
     * 선택된 나만의 대화 목록과 일치하는 대화를 선택 상태로 설정한다.
     */
    private void restoreSelection(ArrayList<MyTalk> talks) {
    	if (talks == null || selectedTalks == null) return;
    	for (MyTalk v : selectedTalks) {
    		if (!v.isSelected()) continue;
    		for (MyTalk sv : talks) {
    			if (sv.getPannId().equals(v.getPannId())) {
    				sv.setSelected(true);
    			}
    		}
    	}
    }
    
    
    /**
     * 아이템이 클릭 되었을 때 처리한다.
     */
    public void toggleSelection(ImageView checkBox, MyTalk selectedTalk, int position) {
    	boolean tempSelected = selectedTalk.isSelected() ? false : true;
    		
    	selectedTalk.setSelected(tempSelected);
    	// setBackgroundDrawable below API 16 (JELLY_BEAN), setBackground from 16 on.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
    		checkBox.setBackgroundDrawable(tempSelected ? getResources().getDrawable(R.drawable.check_on) : getResources().getDrawable(R.drawable.check_off));
		} else {
    		checkBox.setBackground(tempSelected ? getResources().getDrawable(R.drawable.check_on) : getResources().getDrawable(R.drawable.check_off));
		}
    	
    	if(tempSelected != talkList.get(position).isSelected()) {
			talkList.set(position, selectedTalk);//상태변환
		}
    }
    
    
	@Override
	public void onButtonClick(int menuId) {
		
		// 4 closes without setting a result. 6 returns the whole talkList, both selected and
		// unselected items with their flags; the caller filters by isSelected.
		if(4 == menuId){
			finish();
		} else if(6 == menuId){
			
			Intent intent = getIntent();
			intent.putParcelableArrayListExtra("selected_my_talk_list", talkList);
			setResult(Activity.RESULT_OK, intent);
		
			finish();
		}
	}
}
