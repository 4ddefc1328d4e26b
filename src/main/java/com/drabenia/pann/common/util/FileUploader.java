/*
 * Sends one file plus three form fields as a multipart/form-data POST over HttpURLConnection and
 * returns the response body as text. uploadImage picks the endpoint, writes the parts through
 * writeFormField and writeFilePart in order, then the closing boundary, then reads the reply
 * through readStream. Failures are printed and produce null.
 */
package com.drabenia.pann.common.util;

import android.content.Context;

import com.drabenia.pann.App;
import com.drabenia.pann.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class FileUploader {
	public static final String NEWLINE = "\r\n";
	public static final String TWO_HYPHENS = "--";
	public static final String BOUNDARY = "******";
	public static final String BOUNDARY_DELIMITER = NEWLINE + TWO_HYPHENS + BOUNDARY + NEWLINE;
	
	public static String lastResult;
	public static InputStream lastStream;
	
	public static final int HTTP_OK = 200;
	
	/**
	 * Both timeouts are 10,000 ms.
	 */
	private static int CONNECT_TIMEOUT = 1000 * 10;
	private static int READ_TIMEOUT = 1000 * 10;

	public static String uploadImage(Context context, File targetFile, int FileCount, String ServiceCode){
		FileInputStream fis;
		try{
			fis = new FileInputStream(targetFile);
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}

		DataOutputStream bout = null;
		try{
			// App.oauthServerLive chooses between the live and development upload URLs held in
			// string resources.
			URL url = App.oauthServerLive ? new URL(context.getString(R.string.IMAGE_UPLOAD_URL)) : new URL(context.getString(R.string.IMAGE_UPLOAD_DEV_URL));
			HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
			urlCon.setConnectTimeout(CONNECT_TIMEOUT);
			urlCon.setReadTimeout(READ_TIMEOUT);
			urlCon.setDoInput(true);
			urlCon.setDoOutput(true);
			urlCon.setUseCaches(false);
			urlCon.setRequestMethod("POST");
			urlCon.setRequestProperty("Connection", "Keep-Alive");
	        urlCon.setRequestProperty("ENCTYPE", "multipart/form-data");
	        // The boundary declared here has to match the one every part begins with ("--" +
	        // BOUNDARY), or the server cannot split the body.
	        urlCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			urlCon.connect();

			bout = new DataOutputStream(urlCon.getOutputStream());
			writeFormField(bout, "FileCount", String.valueOf(FileCount));
			writeFormField(bout, "ServiceCode", ServiceCode);
			// UserID is always sent as "-1".
			writeFormField(bout, "UserID", String.valueOf(-1));
			writeFilePart(bout, "file", targetFile.getName(), fis);
			// The closing delimiter ends with "--" and has to follow all parts.
			bout.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEWLINE);
			bout.flush();
			bout.close();

			// Reading the error stream for non-200 codes still returns the server's body. If that
			// stream is null, readStream fails inside its try and returns null.
			InputStream is = urlCon.getResponseCode() == HTTP_OK ? urlCon.getInputStream() : urlCon.getErrorStream();
			
			return readStream(is);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(SocketTimeoutException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				fis.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			if(bout != null){
				try{
					bout.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static void writeFormField(DataOutputStream bout, String fieldName, String value){
		try{
			// Each field is a boundary line, a Content-Disposition header, a blank line, the value
			// and a CRLF. writeBytes keeps only the low 8 bits of each char.
			bout.writeBytes(TWO_HYPHENS + BOUNDARY + NEWLINE);
			bout.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + NEWLINE);;
			bout.writeBytes(NEWLINE); 
			bout.writeBytes(value); 
			bout.writeBytes(NEWLINE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void writeFilePart(DataOutputStream bout, String fieldName, String fileName, FileInputStream fis){
		try{
			bout.writeBytes(TWO_HYPHENS + BOUNDARY + NEWLINE);
			bout.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName + "\"" + NEWLINE);
			bout.writeBytes(NEWLINE);
			// The file is copied in chunks of at most 1024 bytes, sized from available(), and the
			// loop stops once read returns 0 or -1.
			int bytesAvailable = fis.available();
			int writeBytes = Math.min(bytesAvailable, 1024);
			byte[] buffer = new byte[writeBytes];
			int length = fis.read(buffer, 0, writeBytes);
			while (length > 0) {
				bout.write(buffer, 0, writeBytes);
				bytesAvailable = fis.available();
				writeBytes = Math.min(bytesAvailable, 1024);
				length = fis.read(buffer, 0, writeBytes);
			}
			bout.writeBytes(NEWLINE);
		}catch(Exception e){
			e.printStackTrace();
			// Unlike writeFormField, this method rethrows, and uploadImage's generic catch then
			// turns the failure into a null result.
			throw new RuntimeException(e);
		}
	}

	public static String readStream(InputStream is){
		String result = null;
		try {
			// The reply is decoded as UTF-8 and read until read returns -1 or 0; on any exception
			// the result stays null.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			char[] buffer = new char[1024];
			int length = br.read(buffer);
			while (length > 0) {
				sb.append(buffer, 0, length);
				length = br.read(buffer);
			}
			br.close();
			
			result = sb.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
