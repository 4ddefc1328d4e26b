/*
 * Static helpers that classify URLs and route them out of the WebView. handleWtaiUrl turns a WTAI
 * make-call URL into a dial intent. handleExternalUrl parses intent-scheme URLs and, when nothing
 * resolves, falls back to store pages or a video viewer; for web or email-shaped links it checks
 * canHandleWithData before launching. openWithViewer hands non-attachment content to another app's
 * viewer, and extractRedirectUrl pulls a redirect target out of a query string. The search builder
 * assembles a query URL from a Bundle, and the class holds no state beyond constant prefixes.
 */
package app.web.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.web.WebPatterns;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;

public class UrlUtils {
  
  /**
   * Every WTAI prefix is built from this one, so the three sub-checks below run only once this
   * outer prefix matches.
   */
  final static public String WTAI_PREFIX = "wtai://wp/";
  final static public String WTAI_MC_PREFIX = WTAI_PREFIX + "mc;";
  final static public String WTAI_SD_PREFIX = WTAI_PREFIX + "sd;";
  final static public String WTAI_AP_PREFIX = WTAI_PREFIX + "ap;";
  
  public static boolean handleWtaiUrl(Context context, String url) {
    
    if (url.startsWith(UrlUtils.WTAI_PREFIX)) {
      
      if (url.startsWith(UrlUtils.WTAI_MC_PREFIX)) {
        // wtai://wp/mc;number
        // number=string(phone-number)
        String number = url.substring(UrlUtils.WTAI_MC_PREFIX.length());
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
        return true;
        
      }  else if (url.startsWith(UrlUtils.WTAI_SD_PREFIX)) {
        // wtai://wp/sd;dtmf 此功能没有实现
        return false;
        
      } else if (url.startsWith(UrlUtils.WTAI_AP_PREFIX)) {
        // wtai://wp/ap; is not handled
      }
    }
    return false;
  }
  
  /**
   * The pattern must match the whole string, so an address embedded in longer text returns false.
   */
  public static boolean isEmailAddress(String url) {
    Matcher emailMatcher = WebPatterns.EMAIL_ADDRESS.matcher(url);
    return emailMatcher.matches();
  }
  
  /**
   * This checks whether the url uses one of the internal schemes (about: or tsw2://).
   * 
   * @param url
   * @return true if it's an internal scheme; false if it's something else.
   */
  public static boolean isInternalScheme(String url) {
    if (url.startsWith("about:")) {
      return true;
    }
    
    if (url.startsWith("tsw2://")) {
      return true;
    }
    
    return false;
  }

  /**
   * This checks whether the url is neither a web url nor an email address.
   * 
   * @param url
   * @return true if it's not a web url and not an email address; false otherwise.
   */
  public static boolean isNonWebUrl(final String url) {
    // Normalization runs before trimming, and a blank result counts as neither kind and returns
    // false, so "   " is not reported as a non-web URL.
    String trimmedUrl = WebPatterns.normalizeUrl(url).trim();
    if (TextUtils.isEmpty(trimmedUrl)) {
      return false;
    }

    // Only input that matches neither the web-URL pattern nor the email pattern as a whole string
    // is reported as non-web.
    if (!Patterns.WEB_URL.matcher(trimmedUrl).matches() && !WebPatterns.EMAIL_ADDRESS.matcher(trimmedUrl).matches()) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns false when the url cannot be parsed as an intent URI, or when a web link or an
   * email-shaped url has no handler with data. Otherwise it returns true, including when no
   * activity is found.
   */
  public static boolean handleExternalUrl(Activity _Activity, String url) {
    
    Intent intent;
    try {
      // URI_INTENT_SCHEME accepts "intent:" URLs carrying extras as well as plain URIs; a parse
      // failure means the URL is not launched at all.
      intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    } catch (URISyntaxException e) {
      return false;
    }
    // Adding BROWSABLE and clearing the component and selector means only activities that accept
    // links from a browser can receive the intent, whatever class the URL itself named.
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    
    // When nothing resolves, the fallbacks are tried in order. A package named in the URL opens
    // that package's store details page, a few fixed schemes open a fixed store listing, and a URL
    // ending in ".mp4" is offered to any video/mp4 viewer.
    if (_Activity.getPackageManager().resolveActivity(intent, 0) == null) {
      String packagename = intent.getPackage();
      if (packagename != null) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
        marketIntent.setPackage("com.android.vending");

        _Activity.startActivity(marketIntent);
        return true;
        
      } else if (url.startsWith("kakaolink://")) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Only this fallback catches a missing store app; the other fallbacks let
        // ActivityNotFoundException propagate to the caller.
        try {
          _Activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
          return true;
        }
        return true;
        
      } else if (url.startsWith("fb://")) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        _Activity.startActivity(marketIntent);
        return true;
        
      } else if (url.startsWith("cyworld://")) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.btb.minihompy"));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        _Activity.startActivity(marketIntent);
        return true;
        
      }  else if (url.startsWith("nateonuc://")) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=Uxpp.UC"));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        _Activity.startActivity(marketIntent);
        return true;
        
      } else if (url.startsWith("skpcontentshop://")) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skplanet.contentshop"));
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        _Activity.startActivity(marketIntent);
        return true; 
      } else if (url.endsWith(".mp4")) {
        Intent mp4Intent = new Intent(Intent.ACTION_VIEW);
        mp4Intent.setDataAndType(Uri.parse(url),"video/mp4");
        _Activity.startActivity(mp4Intent);
        return true; 
      }
    } 
    
    // A web link or an email-shaped url proceeds only if some handler declares both a data
    // authority and a data path.
    if (isEmailAddress(url) || URLUtil.isNetworkUrl(url)) {
      if (!canHandleWithData(_Activity, intent)) {
        return false;
      }
    } 
    
    try {
      // startActivityIfNeeded returns false when this activity itself is the best match, which
      // leaves the URL to the WebView; a missing activity is reported as handled.
      return _Activity.startActivityIfNeeded(intent, -1);
    } catch (ActivityNotFoundException ex) {
      return true; 
    }
  }
  
  private static boolean canHandleWithData(Activity activity,
      Intent intent) {
    PackageManager packageManager = activity.getPackageManager();
    // GET_RESOLVED_FILTER fills ResolveInfo.filter so each match's data authorities and paths can
    // be inspected; a handler that declares only a scheme, with no authority or path, does not
    // count.
    List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
        PackageManager.GET_RESOLVED_FILTER);
    boolean canHandle = false;
    if (infoList != null && infoList.size() != 0) {
      for (ResolveInfo resolveInfo : infoList) {
        IntentFilter filter = resolveInfo.filter;
        if (filter == null) {
          continue; 
        }

        if (filter.countDataAuthorities() == 0
            || filter.countDataPaths() == 0) {
          continue;
        }
        canHandle = true;
        break;
      }
    }
    return canHandle;
  }
  
  public static boolean openWithViewer(Activity _Activity, String url, String contentDisposition, String mimetype) {
	  // regionMatches ignores case and compares the first 10 characters, so "Attachment;
	  // filename=x" opens no viewer, while a null or "inline" disposition does.
	  if (contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
		  final Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setDataAndType(Uri.parse(url), mimetype);				
		  final ResolveInfo resInfo = _Activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		  if (resInfo != null) {
			  ComponentName cp = _Activity.getComponentName();

			  // Launching is skipped when the default viewer is this very activity, which would
			  // reopen the same screen; returning false then lets the download handler fall back
			  // to downloading.
			  if (!cp.getPackageName().equals(resInfo.activityInfo.packageName) ||
			      !cp.getClassName().equals(resInfo.activityInfo.name)) {
				  try {
					  _Activity.startActivity(intent);
					  return true;
				  }
				  catch (ActivityNotFoundException e) {
					  return false;
				  }
			  }
		  }
	  }
	  return false;
  }
  
  public static String extractRedirectUrl(String srURL) {
    if (srURL != null) {
      
      String decodedUrl;
      try {
        // The URL is percent-decoded first, so an encoded "rturl%3D" is still found; if UTF-8 were
        // unsupported, the raw string is used.
        decodedUrl = URLDecoder.decode(srURL, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        decodedUrl = srURL;
      }
      String[] rurlArr = decodedUrl.split("rturl=");
      
      if (rurlArr.length > 1) {
        String rurl = rurlArr[1];
        if (rurl != null) {
          return rurl;
        }
      } else {
        // the redirect parameter is read from the undecoded url
        String[] rurls = srURL.split("redirect=");
        
        if (rurls.length > 1) {
          String rurl = rurls[1];
          if (rurl != null) {
            // Example: "a?redirect=http%3A%2F%2Fb&y=2" returns "http%3A%2F%2Fb", still encoded and
            // cut at the first "&". A null input, or one with neither key, ends in null.
            String[] rrr = rurl.split("&");
            
            if (rrr.length > 0) {
              return rrr[0];
            }
          }
        }
      }
    }
    
    return null;
  }
  
  public static String buildNateSearchUrl(Context ctx, Bundle place) {
    String putKeyword = "";
    String putThr = "";
    String putF = "";
    
    // Missing keys fall back to empty strings, so the built URL always carries q and thr
    // parameters, possibly empty.
    if (place.getString("keyword") != null) { putKeyword = place.getString("keyword"); }
    if (place.getString("thr") != null) { putThr = place.getString("thr"); }
    if (place.getString("f") != null) { putF = place.getString("f"); }
    
    StringBuffer sb = new StringBuffer();
    sb.append(ctx.getResources().getString(R.string.URL_NATESEARCH));
    // Only the keyword is URL-encoded, with the one-argument encoder, so spaces become "+". thr
    // and f are appended as given, and f is added only when it is non-empty.
    sb.append("?q=" + URLEncoder.encode(putKeyword));
    sb.append("&thr="+putThr);
    sb.append("&version="+DeviceUtil.getAppVersionName(ctx));
    sb.append("&sform=yes");
    sb.append("&ndrbr=nate_app");
    if (!putF.equals("")) {
      sb.append("&f="+putF);
    }
    return sb.toString();
  }
}
