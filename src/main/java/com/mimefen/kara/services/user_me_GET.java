/*
 * Fetches baseUrl + "user/me/" with a GET carrying the bearer token in Constant.token, on an
 * AsyncTask background thread. The status goes into the shared Constant.responseCode, and the
 * first line of the success or error body is returned. 500 gives a fixed message. Any status not
 * checked returns null without reading a body.
 */
package com.mimefen.kara.services;

import android.os.AsyncTask;

import com.mimefen.kara.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// GET:	BaseUrl + "user/me/"
//		Bearer : token

public class user_me_GET extends AsyncTask<String, Void, String>{

	protected void onPreExecute() {}

	protected String doInBackground(String... params) {
		try	{
			//Get URL
			HttpURLConnection con = (HttpURLConnection) new URL( Constant.baseUrl + "user/me/").openConnection();

			//Set request type
			con.setReadTimeout(15000);
			con.setConnectTimeout(15000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Authorization", "Bearer " + Constant.token);
			con.setRequestProperty("Content-Type", "application/json; utf-8");
			// Turns off caching so each call reaches the server instead of reusing an earlier
			// reply.
			con.setUseCaches(false);
			con.connect();

			Constant.responseCode = con.getResponseCode();
			if(Constant.responseCode == Constant.success){
				BufferedReader reader=new BufferedReader( new InputStreamReader(con.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			// Error statuses are read from getErrorStream, since getInputStream throws for them.
			if(Constant.responseCode == Constant.notFound){

				BufferedReader reader=new BufferedReader( new InputStreamReader(con.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.unAuthorised){

				BufferedReader reader=new BufferedReader( new InputStreamReader(con.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == 500){

				return "{\"message\":\"500\"}";
			}


		} catch (Exception ex) {
			ex.printStackTrace();
			// No reply, so an earlier request's status must not stand for this one.
			Constant.responseCode = 0;
			return null;
		}
		// Reached for any status not checked above, e.g. 403: Constant.responseCode keeps that
		// status while null is returned, unlike an exception, which also resets it to 0.
		return null;
	}

	protected void onPostExecute(String result) {

	}

}
