/*
 * Fetches one page of the user's talks from a mashup endpoint and hands the parsed page to
 * whichever editor activity owns the context. requestMyTalks builds the request parameters,
 * remembers svcGb and starts a MashUpAsyncTask with this loader as its callback. onResult later
 * turns the JSON "seriesTalk" object into a SeriesTalk and routes it to the host activity. The
 * context must be either a PannEditorSeriesTalkActivity, which gets the page through
 * openMyTalkPicker, or a PannEditorMyTalkActivity, which gets it with svcGb through
 * onTalkPageLoaded.
 */
package com.drabenia.pann.seriestalk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.series.model.SeriesTalk;
import com.drabenia.pann.editor.series.view.PannEditorMyTalkActivity;
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTalkLoader implements MashUpAsyncTask.MashUpCallback {
    private Context context = null;
    private MashUpAsyncTask request = null;
    /**
     * Kept from the last request so onResult can pass it back to PannEditorMyTalkActivity; a
     * second request made before the first answers overwrites it.
     */
    private String svcGb = null;

    public MyTalkLoader(Context context) {
        this.context = context;
    }

    public void requestMyTalks(int page, String svcGb) {
        HashMap<String, String> requestMap = new HashMap();
        requestMap.put("url", this.context.getResources().getString(R.string.MASHUP_GET_MY_TALK));
        requestMap.put("page", String.valueOf(page));
        // The page size is fixed at 20 items whatever the caller asks for.
        requestMap.put("itemsPerPage", String.valueOf(20));
        requestMap.put("svcGb", svcGb);
        this.svcGb = svcGb;
        this.request = new MashUpAsyncTask(this.context, this);
        this.request.execute(new HashMap[]{requestMap});
    }

    @Override
    public void onResult(MashUpResult result) {
        // The finished task is dropped, so a later request starts a fresh one.
        this.request = null;
        if (MashUpHandler.checkResult(this.context, result)) {
            JSONObject data = result.getData();
            if (data != null) {
                JSONObject seriesTalkObj = data.optJSONObject("seriesTalk");
                if (seriesTalkObj != null) {
                    SeriesTalk series = new SeriesTalk();
                    // optInt yields 0 for a missing or non-numeric field, so a partial page still
                    // arrives with zeros instead of failing.
                    series.setPage(seriesTalkObj.optInt("page"));
                    series.setItemsPerPage(seriesTalkObj.optInt("itemsPerPage"));
                    series.setTotalResults(seriesTalkObj.optInt("totalResults"));
                    JSONArray listObj = seriesTalkObj.optJSONArray("list");
                    if (listObj != null) {
                        ArrayList<MyTalk> myTalkList = new ArrayList();
                        // The TypeToken keeps the generic element type, so Gson builds MyTalk
                        // objects rather than generic maps.
                        ArrayList<MyTalk> parsedTalkList = (ArrayList) new Gson().fromJson(listObj.toString(), new TypeToken<ArrayList<MyTalk>>() {
                        }.getType());
                        series.setMyTalkList(parsedTalkList);
                        if (this.context instanceof PannEditorSeriesTalkActivity) {
                            ((PannEditorSeriesTalkActivity) this.context).openMyTalkPicker(series);
                            return;
                        }
                        ((PannEditorMyTalkActivity) this.context).onTalkPageLoaded(series, this.svcGb);
                        return;
                    } else if (this.context instanceof PannEditorSeriesTalkActivity) {
                        ((PannEditorSeriesTalkActivity) this.context).openMyTalkPicker(series);
                        return;
                    } else {
                        ((PannEditorMyTalkActivity) this.context).onTalkPageLoaded(series, this.svcGb);
                        return;
                    }
                } else if (this.context instanceof PannEditorSeriesTalkActivity) {
                    ((PannEditorSeriesTalkActivity) this.context).openMyTalkPicker((SeriesTalk) null);
                    return;
                } else {
                    ((PannEditorMyTalkActivity) this.context).onTalkPageLoaded(null, this.svcGb);
                    return;
                }
            }
            // When the check passes but the response carries no data object, neither activity is
            // called.
            return;
        }
        // A rejected result also leads to a null page for the host activity.
        if (this.context instanceof PannEditorSeriesTalkActivity) {
            ((PannEditorSeriesTalkActivity) this.context).openMyTalkPicker((SeriesTalk) null);
        } else {
            ((PannEditorMyTalkActivity) this.context).onTalkPageLoaded(null, this.svcGb);
        }
    }
}
