/*
 * Starts a background reply upload by handing a PannReplyInfo to ReplyUploadIntentService under
 * the "reply_info" extra. It also checks whether a file begins with a GIF header. The class keeps
 * no state.
 */
package com.drabenia.pann.editor.upload;

import android.content.Context;
import android.content.Intent;

import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.reply.ReplyUploadIntentService;
import com.drabenia.pann.reply.model.PannReplyInfo;

import java.io.FileInputStream;
import java.io.IOException;

public class UploadHelper {
	
	
	/**
	 * Does nothing.
	 * @param context
	 * @param uploadInfo
	 * @param fromBackground
	 */
	public static void startEditorUpload(Context context, PannEditorInfo uploadInfo, boolean fromBackground) {
	}
	
	
	/**
	 * 댓글 등록 요청 시작
	 * @param context
	 * @param replyInfo
	 */
	public static void startReplyUpload(Context context, PannReplyInfo replyInfo) {
		try {
			Intent replyUploadIntent = new Intent(context, ReplyUploadIntentService.class);
			replyUploadIntent.putExtra("reply_info", replyInfo);
			// Any exception from building or starting the service is caught here and logged under
			// the caller context's simple class name, so the caller gets no failure signal.
			context.startService(replyUploadIntent);
		} catch (Exception e) {
			Logger.logException(context.getClass().getSimpleName(), e);
		}
	}
	
	
	public static boolean isGifFile(String sourcePath) {
		// Try-with-resources closes the stream on every exit, including the early true return.
		try (FileInputStream fis = new FileInputStream(sourcePath)) {
			// GIF87a or GIF89a
			byte[] header = new byte[6];
			
			fis.read(header, 0, 6);
			
			// The first six bytes must match one of the two signatures named above; only byte 4
			// has two accepted values.
			if (header[0] == 0x47 && header[1] == 0x49 && header[2] == 0x46 &&
				header[3] == 0x38 &&
				(header[4] == 0x37 || header[4] == 0x39) &&
				header[5] == 0x61) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Missing or unreadable files, files shorter than the header and files with other headers
		// all reach this false.
		return false;
	}
	
}
