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

// POST:	BaseUrl + "user/login/"
//			JSON :	{ "cellphone" : cellphone, "code" : code, "fcm_token" : fcm_token }

public class login_POST extends AsyncTask<String, Void, String> {

	String cellphone;
	String code;
	String fcm_token;

	public login_POST(String cellphone, String code, String fcm_token) {
		this.cellphone = cellphone;
		this.code = code;
		this.fcm_token = fcm_token;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * No Authorization header is sent: this call makes the token. Returns the first body line, or null on failure.
	 */
	@Override
	protected String doInBackground(String... params) {
		try{
			URL url = new URL(Constant.baseUrl + "user/login/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("cellphone", cellphone);
			jsonParam.put("code", code);
			// A null fcm_token leaves the key out, because Android's JSONObject.put removes a key
			// whose value is null.
			jsonParam.put("fcm_token", fcm_token);
			String loginData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			// Both timeouts are 15 s. A timeout throws and lands in the catch.
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			// getOutputStream throws ProtocolException unless doOutput is set first.
			httpURLConnection.setDoOutput(true);
			// The stream is closed before getResponseCode, which completes the request and waits
			// for the reply.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				// The body is encoded as UTF-8 bytes, matching the charset named in Content-Type.
				byte[] input = loginData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// Set before any body is read, so callers can use it to tell a token reply from an
			// error body.
			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				// Only the first line of the body is read, so the reply is expected on one line.
				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			// Both success statuses read the body from the input stream.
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

				// 401, 400 and 404 carry their body on getErrorStream, because getInputStream
				// throws for them.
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

			if(Constant.responseCode == Constant.notFound){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			if(Constant.responseCode == 500){

				// No body is read for a 500. Callers get a fixed JSON carrying "message".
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
