/*
 * Keeps the home screen's data in one lazily created shared instance: notices, main menus,
 * bookmark menus and recommended app links. Each list stays null until its setter runs. Lists are
 * stored and returned by reference, so a caller that changes a returned list changes the shared
 * data.
 */
package com.drabenia.pann.model;

import android.content.Context;

import java.util.ArrayList;

/* 홈화면 데이터 */
public class HomeData {

   /**
    * Declared volatile so threads that skip the lock in getInstance see the instance assigned
    * inside it.
    */
   private static volatile HomeData instance = null;

   /* 공지사항 데이터 */
   private ArrayList<NoticeList> notices = null;

   /* 메인메뉴 데이터 */
   private ArrayList<MenuList> mainMenus = null;

   /* 북마크 데이터 */
   private ArrayList<MenuList> bookmarkMenus = null;

   /* 추천앱 데이터 */
   private ArrayList<LinkItem> apps = null;

   /**
    * The Context argument is not read. Creation uses the same double-checked locking as
    * AppConfig.getInstance, so every caller gets the same object.
    */
   public static HomeData getInstance(Context ctx) {

      if (instance == null) {
         synchronized (HomeData.class) {
            if (instance == null) {
               instance = new HomeData();
            }
         }
      }
      return instance;
   }

   public ArrayList<MenuList> getBookmarkMenus() {
      return bookmarkMenus;
   }

   public ArrayList<MenuList> getMainMenus() {
      return mainMenus;
   }

   public ArrayList<NoticeList> getNotices() {
      return notices;
   }

   public void setBookmarkMenus(ArrayList<MenuList> bookmarkMenus) {
      this.bookmarkMenus = bookmarkMenus;
   }

   public void setMainMenus(ArrayList<MenuList> mainMenus) {
      this.mainMenus = mainMenus;
   }

   public void setNotices(ArrayList<NoticeList> notices) {
      this.notices = notices;
   }

   public ArrayList<LinkItem> getApps() {
      return apps;
   }

   public void setApps(ArrayList<LinkItem> apps) {
      this.apps = apps;
   }
}
