/*
 * Shows the temporary saves for one service group as a list and hands a chosen one back to the
 * caller as the activity result. onCreate reads the svcGb extra, prepares the list view and
 * toolbar, then starts an asynchronous load. onListLoaded switches between the empty layout and
 * the list, building a TempSaveListAdapter over the result. Row taps come back through
 * onRowAction: a plain tap returns that entry with RESULT_OK, and a remove tap remembers its draft
 * key and asks for confirmation before TempSaveDeleteTask runs with that key. Toolbar button id 4
 * ends the screen with RESULT_CANCELED.
 */
package com.drabenia.pann.editor.tempsave.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.R;
import com.drabenia.pann.common.dialog.BaseAlertDialog;
import com.drabenia.pann.common.dialog.MessageAlertDialog;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.tempsave.TempSaveDeleteTask;
import com.drabenia.pann.tempsave.TempSaveLoadTask;

import java.util.ArrayList;

public class TempSaveListActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener
{
    private Context context = null;
    private TempSaveListAdapter adapter = null;
    private ListView listView = null;
    /**
     * Last non-empty loaded list. Row positions passed to onRowAction and returnTempSave index
     * into it, and the adapter holds this same list object.
     */
    private ArrayList<PannEditorInfo> tempSaves = null;

    /**
     * Draft key of the row whose remove button was tapped. onRowAction sets it before the confirm
     * dialog opens, and deleteTempSave reads it.
     */
    private String selectedKey = null;
    /**
     * Value of the svcGb extra from the launching Intent. It picks the toolbar title and is passed
     * to both the load task and the delete task.
     */
    private String serviceGroup = null;

    /**
     * Starts TempSaveLoadTask for the current serviceGroup. An exception while starting the task
     * is only logged, and nothing else on screen changes.
     */
    public void loadTempSaves(Dialog loadingDialog)
    {
        CoroutinesAsyncTask<Void, Void, ArrayList<PannEditorInfo>> task = new TempSaveLoadTask(this, loadingDialog, serviceGroup);
        try
        {
            task.execute();
        }
        catch (Exception e)
        {
            Logger.error(TempSaveListActivity.class.getSimpleName(), e);
        }
    }

    public void returnTempSave(int position)
    {
        // Reuses the launching Intent as the result data, so its extras, such as svcGb, go back
        // together with the chosen entry under temp_save.
        Intent data = getIntent();
        data.putExtra("temp_save", tempSaves.get(position));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void showRemoveConfirm(int position)
    {
        // 삭제 확인창 팝업.
        MessageAlertDialog alertDialog = new MessageAlertDialog(this);
        alertDialog.setTitleRes(R.string.alert);
        alertDialog.setMessageRes(R.string.tempsave_remove);
        alertDialog.setButtonTextRes(DialogInterface.BUTTON_POSITIVE, R.string.confirm);
        alertDialog.setButtonTextRes(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
        alertDialog.setButtonListener(new BaseAlertDialog.ButtonClickListener()
        {
            @Override
            public boolean onButtonClick(int which)
            {
                // Only the positive button deletes; any other button does nothing here.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    deleteTempSave();
                }
                return false;
            }
        });
        alertDialog.show();
    }

    public void setupToolbar()
    {
        ActionBar2 customToolbar = new ActionBar2(context);

        // 좌우 버튼 이미지 설정.
        customToolbar.setLeftButton(1);
        customToolbar.setRightButton(1);

        //타이틀 문자열 처리 커스텀 문자열 입력시 문자열 입력 메소드나 리소스를 사용
        if(serviceGroup.equals("30101")){
            customToolbar.setTitle(R.string.editor_temp_save_fantalk);
        }else if(serviceGroup.equals("30102")){
            customToolbar.setTitle(R.string.editor_temp_save_issuetalk);
        }else{
            customToolbar.setTitle(R.string.editor_temp_save_toktalk);
        }
        customToolbar.setOnButtonClicklistener(this);

        // 커스텀 헤더 설정
        ActionBar toolbar = getSupportActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home options, so
        // ActionBar2 is the bar's only content.
        toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        toolbar.setCustomView(customToolbar);

        // After setCustomView the custom view sits inside the support Toolbar. Zeroing that
        // Toolbar's content insets lets ActionBar2 span the full width.
        Toolbar parent = (Toolbar)customToolbar.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }

    public void initListView()
    {
        listView = (ListView)findViewById(R.id.listview);
        // Over-scroll mode exists only from API 9, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            // 바운스 이펙트 설정.
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER); // only for api 9 or higher
        }
    }

    public void showEmptyView()
    {
        ((LinearLayout)findViewById(R.id.no_tempsave_layout)).setVisibility(View.VISIBLE);
        // listView is null before initListView and after onDestroy; in that case only the empty
        // layout changes.
        if (listView != null)
        {
            listView.setVisibility(View.GONE);
        }
    }

    public void showList()
    {
        ((LinearLayout)findViewById(R.id.no_tempsave_layout)).setVisibility(View.GONE);
        if (listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on every call. It wraps tempSaves itself, so the activity and
            // the adapter share one list.
            adapter = new TempSaveListAdapter(this, tempSaves);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void deleteTempSave()
    {
        // Uses the key stored by onRowAction. If no remove was requested, selectedKey is still
        // null.
        CoroutinesAsyncTask<Void, Void, Integer> task = new TempSaveDeleteTask(this, selectedKey, serviceGroup);
        try
        {
            task.execute();
        }
        catch (Exception e)
        {
            Logger.error(TempSaveListActivity.class.getSimpleName(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.context = this;
        setContentView(R.layout.temp_save_list_main);

        // svcGb (세부 서비스 코드) : 30101->fan톡 30102->issue톡
        serviceGroup = getIntent().getStringExtra("svcGb");

        initListView();
        setupToolbar();

        // The first load passes no loading dialog.
        loadTempSaves((Dialog)null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.context = null;
        this.listView = null;
        // Clearing the adapter also empties tempSaves, because both refer to the same list.
        if (this.adapter != null)
        {
            this.adapter.clear();
            this.adapter = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void onListLoaded(ArrayList<PannEditorInfo> result)
    {
        // A null result and an empty result both lead to the empty view. In that case tempSaves
        // keeps any earlier list.
        if (result == null || result.size() == 0)
        {
            // 리스트가 없으므로 없다는 정보를 보여준다.
            showEmptyView();
        }
        else
        {
            // 리스트를 보여준다.
            tempSaves = result;
            showList();
        }
    }

    public void onRowAction(int position, boolean isRemove)
    {
        if (isRemove)
        {
            // The key is taken here because the confirm callback only calls deleteTempSave, which
            // reads selectedKey rather than a position.
            selectedKey = tempSaves.get(position).getDraftKey();
            // 삭제 확인창 팝업.
            showRemoveConfirm(position);
        }
        else
        {
            // 리스트를 선택했으므로, 선택한 임시저장글의 정보를 리턴한다.
            returnTempSave(position);
        }
    }

    @Override
    public void onButtonClick(int buttonId)
    {
        // Any other button id is ignored.
        if(buttonId == 4)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
