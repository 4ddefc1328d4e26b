/*
 * Shows a read-only preview of the files being uploaded. The "editor_info" extra supplies a list
 * of UploadFileData that PreviewRecyclerAdapter shows in a vertical RecyclerView, and the
 * "editor_title" extra fills the title text. Button type 4 on the custom toolbar closes the
 * screen.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

public class PannEditorPreviewActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener {
	/** 문맥 */
	private Context context = null;
	
	/** Layout manager */
	private LinearLayoutManager layoutManager = null;
	
	/** Recycler View */
	private RecyclerView recyclerView = null;
	
	/** 업로드 파일 데이터 */
	private ArrayList<UploadFileData> uploadFiles = null;
	
	/** 어댑터 */
	private PreviewRecyclerAdapter adapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.pann_editor_preview);
		
		// Must follow setContentView because it looks up the title view. It also sets uploadFiles,
		// which bindAdapter hands to the adapter.
		readIntentData();
		
		setupToolbar();
		
		// Creates the layout manager and finds the RecyclerView, both of which bindAdapter needs,
		// so it must run first.
		setupRecyclerView();
		
		bindAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
		// After destruction the list and adapter are released, and later code would find them
		// null.
		uploadFiles = null;
		adapter = null;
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
	 * 액션바를 설정한다.
	 * 
	 */
	private void setupToolbar()
	{
		  ActionBar2 toolbar = new ActionBar2(this);
		  toolbar.setLeftButton(1);
		  toolbar.setRightButton(1);
		  toolbar.setTitle(R.string.editor_preview_title);
		  toolbar.setOnButtonClicklistener(this);
		  
		  ActionBar actionBar = getSupportActionBar();
		  actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		  actionBar.setCustomView(toolbar);
		  ((Toolbar)toolbar.getParent()).setContentInsetsAbsolute(0, 0);
	}
	
	
	/**
	 * 리스트를 설정한다.
	 */
	public void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_listview);
	}
	
	
	/**
	 * 어댑터를 설정한다.
	 */
	public void bindAdapter() {
		adapter = new PreviewRecyclerAdapter(this, uploadFiles);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
	}
	
	
	/**
	 * 전달받은 Intent 데이터를 읽는다.
	 */
	public void readIntentData() {
		Intent intent = getIntent();
		
		// A missing extra leaves uploadFiles null, and the adapter receives that null.
		uploadFiles = intent.getParcelableArrayListExtra("editor_info");
		String subject = intent.getStringExtra("editor_title");
		
		TextView titleView = (TextView) findViewById(R.id.title);
		// A missing "editor_title" extra gives a null subject, which sets the title to empty text.
		titleView.setText(subject);
	}


	@Override
	public void onButtonClick(int buttonType) {
		switch (buttonType) 
	     {
	     case 4:
	    	 finish();
	    	 break;
	     }
	}
}
