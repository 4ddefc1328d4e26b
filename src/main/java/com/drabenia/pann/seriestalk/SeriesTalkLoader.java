/*
 * Requests one page of the talks that belong to a given series and post, and delivers the parsed
 * page to PannEditorSeriesTalkActivity through onSeriesPageLoaded. requestSeriesTalks starts a
 * MashUpAsyncTask with this loader as its callback. onResult maps the "seriesTalk" JSON object
 * onto a SeriesTalk and uses Gson for its talk list. Pages are delivered only when the context is
 * that activity; with any other context nothing is delivered. A null page stands for a rejected
 * result, a missing data object or a missing "seriesTalk" object.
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
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesTalkLoader implements MashUpAsyncTask.MashUpCallback {
    private Context context = null;
    private MashUpAsyncTask request = null;

    public SeriesTalkLoader(Context context) {
        this.context = context;
    }

    /**
     * seriesId and pannId go into the request map as given; page is turned into a string and the
     * page size is fixed at 20.
     */
    public void requestSeriesTalks(String seriesId, String pannId, int page, String svcGb) {
        HashMap<String, String> requestMap = new HashMap();
        requestMap.put("url", this.context.getString(R.string.MASHUP_GET_SERIES_TALK));
        requestMap.put("seriesId", seriesId);
        requestMap.put("pannId", pannId);
        requestMap.put("page", String.valueOf(page));
        requestMap.put("itemsPerPage", String.valueOf(20));
        requestMap.put("svcGb", svcGb);
        this.request = new MashUpAsyncTask(this.context, this);
        this.request.execute(new HashMap[]{requestMap});
    }

    @Override
    public void onResult(MashUpResult result) {
        // Clears the finished task so the next request starts a new one.
        this.request = null;
        if (MashUpHandler.checkResult(this.context, result)) {
            JSONObject data = result.getData();
            if (data != null) {
                JSONObject seriesTalkObj = data.optJSONObject("seriesTalk");
                if (seriesTalkObj != null) {
                    SeriesTalk series = new SeriesTalk();
                    // Missing numeric fields read as 0 through optInt.
                    series.setPage(seriesTalkObj.optInt("page"));
                    series.setItemsPerPage(seriesTalkObj.optInt("itemsPerPage"));
                    series.setTotalResults(seriesTalkObj.optInt("totalResults"));
                    // When "list" is absent the page is still delivered, with its talk list left
                    // unset.
                    JSONArray listObj = seriesTalkObj.optJSONArray("list");
                    if (listObj != null) {
                        ArrayList<MyTalk> myTalkList = new ArrayList();
                        // The TypeToken preserves ArrayList<MyTalk>, so Gson builds MyTalk
                        // elements.
                        ArrayList<MyTalk> parsedTalkList = (ArrayList) new Gson().fromJson(listObj.toString(), new TypeToken<ArrayList<MyTalk>>() {
                        }.getType());
                        series.setMyTalkList(parsedTalkList);
                        if (this.context instanceof PannEditorSeriesTalkActivity) {
                            ((PannEditorSeriesTalkActivity) this.context).onSeriesPageLoaded(series);
                            return;
                        }
                        return;
                    } else if (this.context instanceof PannEditorSeriesTalkActivity) {
                        ((PannEditorSeriesTalkActivity) this.context).onSeriesPageLoaded(series);
                        return;
                    } else {
                        return;
                    }
                }
                // When data has no seriesTalk object, a null page is reported.
                if (this.context instanceof PannEditorSeriesTalkActivity) {
                    ((PannEditorSeriesTalkActivity) this.context).onSeriesPageLoaded(null);
                }
                return;
            } else if (this.context instanceof PannEditorSeriesTalkActivity) {
                ((PannEditorSeriesTalkActivity) this.context).onSeriesPageLoaded(null);
                return;
            } else {
                return;
            }
        }
        // Reached only when MashUpHandler.checkResult rejects the result.
        if (this.context instanceof PannEditorSeriesTalkActivity) {
            ((PannEditorSeriesTalkActivity) this.context).onSeriesPageLoaded(null);
        }
    }
}
