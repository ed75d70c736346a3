package com.mimefen.kara.services;

import android.os.AsyncTask;

import com.mimefen.kara.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// GET:	BaseUrl + "sheba/"
//		Bearer : token

public class sheba_GET extends AsyncTask<String, Void, String>{

	protected void onPreExecute() {}

	/**
	 * Lists the bank accounts of the signed-in user under "list"; 204 when there is none.
	 */
	protected String doInBackground(String... params) {
		// The params are ignored. A 404 or 401 returns its body as well, so success is read from
		// Constant.responseCode.
		try	{
			// Constant.baseUrl must end with a slash.
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(Constant.baseUrl + "sheba/").openConnection();

			//Set request type
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
			// Each call must reflect accounts just added or deleted, not a cached reply.
			httpURLConnection.setUseCaches(false);
			httpURLConnection.connect();

			Constant.responseCode = httpURLConnection.getResponseCode();
			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Lines after the first are dropped.
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.notFound){

				// getErrorStream is null when no error body was sent; the read then throws and
				// Constant.responseCode becomes 0.
				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.unAuthorised){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			// A 500 body is never read; this fixed JSON replaces it.
			if(Constant.responseCode == 500){

				return "{\"message\":\"500\"}";
			}


		} catch (Exception ex) {
			ex.printStackTrace();
			// No reply, so an earlier request's status must not stand for this one.
			Constant.responseCode = 0;
			return null;
		}
		// Any other status, such as 204, ends here with null.
		return null;
	}

	protected void onPostExecute(String result) {

	}

}
