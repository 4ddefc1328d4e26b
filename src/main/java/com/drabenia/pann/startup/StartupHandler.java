/*
 * Fetches the service startup data from the server and spreads it over the app's local stores. App
 * version info, reference URLs and the crash-report flag go into the stored service prefs, while
 * notices, menus and the app list go into HomeData. requestServiceInfo starts an asynchronous
 * request whose result arrives in onResult, which checks it through MashUpHandler, saves each
 * section that is present, appends the app list to the menu and asks the main activity to reload
 * its menu. The same object is the button and key listener, and those callbacks decide by the
 * result code kept from the last response.
 */
package com.drabenia.pann.startup;

import android.content.Context;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.App;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.dialog.BaseAlertDialog.ButtonClickListener;
import com.drabenia.pann.common.dialog.BaseAlertDialog.KeyListener;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpAsyncTask.MashUpCallback;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.LinkItem;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.MenuList;
import com.drabenia.pann.model.NoticeList;
import com.drabenia.pann.model.ServicePrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupHandler implements MashUpCallback, ButtonClickListener, KeyListener {
    
    private Context      context     = null;
    /**
     * The request in flight; set by requestServiceInfo and cleared when onResult runs.
     */
    private MashUpAsyncTask    request      = null;
    private HomeData     homeData    = null;
    /**
     * Response seen by the last onResult; onButtonClick and onKey read it, so they depend on
     * onResult having run first.
     */
    private MashUpResult       lastResponse = null;
    
    public StartupHandler(Context context) {
        this.context = context;
        this.homeData = HomeData.getInstance(context);
    }
    
    @Override
    public void onResult(MashUpResult response) {
        request = null;
        // Assigned before checkResult, which receives this handler as its button and key
        // listeners, so those callbacks can read the result code.
        lastResponse = response;
        
        boolean checkResult = MashUpHandler.checkResult(context, response, this, this);
        
        if (checkResult == true) {
            JSONObject responseJson = response.getData();
            
            if (responseJson != null) {
                // optJSONObject and optJSONArray return null for a missing key, so each section is
                // saved only when present, and an absent section leaves the values stored earlier
                // in place.
                JSONObject serviceInfo = responseJson.optJSONObject("serviceInfo");
                if (serviceInfo != null) {
                    JSONObject app = serviceInfo.optJSONObject("app");
                    if (app != null) {
                        // saveAppInfo, saveRefUrls and the crash-report step below read the stored
                        // prefs, change them and store them back.
                        saveAppInfo(app);
                    }
                    
                    JSONArray notice = serviceInfo.optJSONArray("notice");
                    if (notice != null) {
                        saveNoticeList(notice);
                    }
                    
                    JSONArray appsList = serviceInfo.optJSONArray("totalApps");
                    if (appsList != null) {
                        saveAppsList(appsList);
                    }
                    
                    JSONObject refUrls = serviceInfo.optJSONObject("refUrls");
                    if (refUrls != null) {
                        saveRefUrls(refUrls);
                    }
                    
                    // optInt gives 0 when crashReport is missing or not a number, so an absent
                    // flag still passes the check below and stores 0; only a negative value leaves
                    // the stored setting unchanged.
                    int isLogReport = serviceInfo.optInt("crashReport");
                    if (isLogReport >= 0) {
                        ServicePrefs service = PannInfoManager.getInfo(context);
                        service.setCrashReport(isLogReport);
                        PannInfoManager.setInfo(context, service);
                    }
                }
                
                JSONArray menuInfo = responseJson.optJSONArray("menuInfo");
                if (menuInfo != null) {
                    saveMenuList(menuInfo);
                }
                
                JSONObject myInfo = responseJson.optJSONObject("myInfo");
                if (myInfo != null) {
                    JSONObject notice = myInfo.optJSONObject("notice");
                    if (notice != null) {
                        // A missing id becomes 0 and a missing createDt becomes an empty string
                        // before they reach the badge update.
                        int noticeId = notice.optInt("id");
                        String noticeCreateDT = notice.optString("createDt");
                        
                        if (context instanceof PannMainActivity) {
                            ((PannMainActivity) context).updateNoticeBadge(noticeId, noticeCreateDT);
                        }
                    }
                }
                
                // Runs after menuInfo and totalApps are saved, so the app entries are appended
                // behind the server menus. It only runs when a fresh menuInfo came in, so a
                // reused menu list is not appended to again.
                if (menuInfo != null) {
                    addAppListToMenu();
                }
            }
            
            // The menu is reloaded on every checked success, even when getData() returned null.
            if (context instanceof PannMainActivity) {
                ((PannMainActivity) context).reloadMenu();
            }
        } else {
            if (context instanceof PannMainActivity) {
                // A result code of -400 starts a notice sync in place of the reload; any other
                // failed result reloads the menu as it stands.
                if (response.getResultCode() == -400) {
                    ((PannMainActivity) context).startNoticeSync();
                } else {
                    ((PannMainActivity) context).reloadMenu();
                }
            }
        }
    }
    
    
    public void requestServiceInfo() {
     
        HashMap<String, String> param = new HashMap<String, String>();
        // The request URL comes from a string resource, and the user agent is built from the
        // context.
        param.put("url", context.getResources().getString(R.string.MASHUP_STARTPANN));
        param.put("ua", App.buildUserAgent(context));
        request = new MashUpAsyncTask(context, this, false);
        // The task gets the single parameter map; its result comes back through onResult.
        request.execute(new HashMap[]{param});
    }
    
    public void saveNoticeList(JSONArray notices) {
        Gson gson = new Gson();
        TypeToken<ArrayList<NoticeList>> typeToken = new TypeToken<ArrayList<NoticeList>>() {};
        // Gson parses the array's JSON text into NoticeList objects, and the list is handed to
        // HomeData.
        ArrayList<NoticeList> noticeList = gson.fromJson(notices.toString(), typeToken.getType());
        homeData.setNotices(noticeList);
    }
    
    public void saveRefUrls(JSONObject refUrls) {
        if (refUrls != null) {
            // Read-modify-write of the stored prefs: a key missing from refUrls is stored as an
            // empty string, since optString returns "" for it; for example, no "myReply" key gives
            // an empty myReply.
            ServicePrefs service = PannInfoManager.getInfo(context);
            
            service.setWebHome(refUrls.optString("mWebHome"));
            service.setCategory(refUrls.optString("category"));
            service.setFantalkCategory(refUrls.optString("fantalkCategory"));
            service.setPannAgreement(refUrls.optString("pannAgreement"));
            service.setUserAgreement(refUrls.optString("userAgreement"));
            service.setMyPann(refUrls.optString("myPann"));
            service.setCommsBanner(refUrls.optString("commsBanner"));
            service.setHelpdesk(refUrls.optString("helpdesk"));
            service.setPrivacy(refUrls.optString("privacy"));
            service.setMyBookmark(refUrls.optString("myBookmark"));
            service.setMyFantalkBookmark(refUrls.optString("myFantalkBookmark"));
            service.setMyShare(refUrls.optString("myShare"));
            service.setMyReply(refUrls.optString("myReply"));
            
            PannInfoManager.setInfo(context, service);
        }
    }
    
    public void saveMenuList(JSONArray menus) {
        Gson gson = new Gson();
        TypeToken<ArrayList<MenuList>> typeToken = new TypeToken<ArrayList<MenuList>>() {};
        ArrayList<MenuList> mainMenus = gson.fromJson(menus.toString(), typeToken.getType());
        homeData.setMainMenus(mainMenus);
    }
    
    public void saveAppInfo(JSONObject appinfo) {
        if (appinfo != null) {
            // An exception while reading or storing the prefs is logged here, and onResult goes on
            // with the other sections.
            try {
                ServicePrefs service = PannInfoManager.getInfo(context);
                service.setRecentVersion(appinfo.optString("recentVer"));
                service.setReleaseDate(appinfo.optString("releaseDate"));
                service.setUpdateYn(appinfo.optString("updateYn"));
                
                PannInfoManager.setInfo(context, service);
            } catch (Exception e) {
                Logger.debug(StartupHandler.class.getSimpleName(), "parseAppinfo(), " + e);
            }
        }
    }
    
    public void saveAppsList(JSONArray appList) {
        Gson gson = new Gson();
        TypeToken<ArrayList<LinkItem>> typeToken = new TypeToken<ArrayList<LinkItem>>() {};
        ArrayList<LinkItem> apps = gson.fromJson(appList.toString(), typeToken.getType());
        homeData.setApps(apps);
    }
    
    public void addAppListToMenu() {
        // The list returned by getMainMenus is changed in place; for example, 4 server menus and 3
        // apps leave 7 entries.
        ArrayList<MenuList> menuList = homeData.getMainMenus();
        ArrayList<LinkItem> appsList = homeData.getApps();
        // With no stored app list nothing is appended.
        if (appsList == null) {
            return;
        }
        
        LinkItem app;
        MenuList menu;
        for (int i = 0; i < appsList.size(); i++) {
            app = appsList.get(i);
            
            menu = new MenuList();
            // Each app becomes a non-title entry of type "appslist", with the app's first icon,
            // its name as category name and an empty link.
            menu.setMenuType("appslist");
            menu.setTitle(false);
            menu.setMenuIcon(app.getIcon1());
            menu.setMenuCategoryNm(app.getName());
            menu.setMenuLink("");
            
            menuList.add(menu);
        }
    }
    
    @Override
    public boolean onButtonClick(int buttonType) {
        // Only button type -1 together with result code 900 or 990 closes the main activity; the
        // method returns false in every case.
        if (buttonType == -1 && (lastResponse.getResultCode() == 900 || lastResponse.getResultCode() == 990)) {
            Logger.info(StartupHandler.class.getSimpleName(), "서비스 점검입니다.");
            if (context instanceof PannMainActivity) {
                ((PannMainActivity) context).finish();
            }
        }
        return false;
    }
    
    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true for the back key only when the last result code was 900 or 990; any
            // other key or code gives false.
            if (lastResponse.getResultCode() == 900 || lastResponse.getResultCode() == 990) {
                return true;
            }
        }
        
        return false;
    }
}
