/*
 * Posts a phone number to baseUrl + "user/resend/" as the JSON body {"cellphone": cellphone}, with
 * no Authorization header, on an AsyncTask background thread. The status is stored in the shared
 * Constant.responseCode. On success or created, the first line of the reply is read from the input
 * stream. On other statuses it is read from the error stream. A 500 gives a fixed message, and
 * null is returned if anything throws, with the status reset to 0.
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

// POST:	BaseUrl + "user/resend/"
//			JSON :	{"cellphone" : cellphone}

public class user_resend_POST extends AsyncTask<String, Void, String> {

	/**
	 * Put into the JSON as given; a null value makes JSONObject.put drop the key, so the body
	 * would be {}.
	 */
	String cellphone;

	public user_resend_POST(String cellphone) {
		this.cellphone = cellphone;
	}



	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {

		try{
			// Sms URL
			URL url = new URL(Constant.baseUrl + "user/resend/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("cellphone", cellphone);
			String smsData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			// No Authorization header is set, so this call does not depend on Constant.token.
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// getOutputStream opens the connection, so the method and headers above must already
			// be set. Closing the stream completes the body before getResponseCode sends it.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				byte[] input = smsData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Only the first line of the reply is kept; an empty body gives "".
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

			// Error statuses are read from getErrorStream, since getInputStream throws for them.
			if(Constant.responseCode == Constant.notFound){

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

	@Override
	protected void onPostExecute(String result) {
	
	}

}
