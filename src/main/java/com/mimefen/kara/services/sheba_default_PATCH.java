/*
 * Sends a PATCH to baseUrl + "sheba/" + id + "/" with the bearer token from Constant.token and a
 * JSON body holding only is_default, on an AsyncTask background thread. The constructor fixes both
 * inputs. doInBackground builds the URL and body, writes the body, stores the HTTP status in the
 * shared static Constant.responseCode, and returns one of four things: the first line of the
 * reply, a fixed 500 message, or null on any exception. The returned string alone does not say
 * whether it came from a success or an error body; only Constant.responseCode does.
 */
package com.mimefen.kara.services;

import android.os.AsyncTask;

import com.mimefen.kara.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// PATCH:	BaseUrl + "sheba/" + id + "/"
// 			Bearer : token
//			JSON :	{ "is_default" : is_default }

public class sheba_default_PATCH extends AsyncTask<String, Void, String> {
	/**
	 * Goes into the URL path as given, with no encoding, e.g. id "7" gives baseUrl + "sheba/7/".
	 */
	String id;
	boolean is_default;

	public sheba_default_PATCH(String id, boolean is_default){
		this.id = id;
		this.is_default = is_default;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * Arguments passed to execute are ignored; every input comes from the fields.
	 */
	@Override
	protected String doInBackground(String... params) {
		try{
			// Sheba URL
			URL url = new URL( Constant.baseUrl + "sheba/" + this.id + "/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("is_default", is_default);
			String shebaData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			// The method and headers must be set before getOutputStream opens the connection;
			// setting them afterwards throws.
			httpURLConnection.setRequestMethod("PATCH");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);

			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// try-with-resources closes the stream so the whole body is written before
			// getResponseCode sends the request and waits for the status.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				byte[] input = shebaData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// This field is shared, so any later request overwrites it; read it before starting
			// another request.
			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Only the first line of the reply is kept, so a multi-line body is cut to that
				// line, and an empty body gives "".
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.created){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.unAuthorised){

				// Error statuses carry their body on getErrorStream, since getInputStream throws
				// for them.
				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == Constant.badRequest){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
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

			//When the request fails
			BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
			StringBuilder builder = new StringBuilder();
			String incomingLine = reader.readLine();
			if(incomingLine != null)
				builder.append(incomingLine);
			reader.close(); // This closes the inputStream

			return builder.toString();

		}catch(Exception e) {
			e.printStackTrace();
			// No reply, so an earlier request's status must not stand for this one.
			Constant.responseCode = 0;
			return null;
		}
	}

	protected void onPostExecute(String result) {

	}

}
