/*
 * Sends the signed-in user's edited details as one PATCH and returns the reply body as a string,
 * with the HTTP status left in the shared Constant.responseCode. The constructor holds the six
 * values; doInBackground nests three of them under "profile", writes the JSON, then reads the
 * success or error stream according to the status. Empty onPreExecute and onPostExecute mean the
 * caller gets the result only as the task's returned value.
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

// PATCH:	BaseUrl + "profile/"
// 			Bearer : token
//			JSON :	{ "first_name", "last_name", "email",
//					  "profile" : { "father_name", "national_code", "address" } }

public class profile_PATCH extends AsyncTask<String, Void, String> {

	/**
	 * Held as given; a null value makes JSONObject.put drop that key, so the field is left out of
	 * the body rather than sent as null.
	 */
	String first_name;
	String last_name;
	String email;
	String father_name;
	String national_code;
	String address;

	public profile_PATCH(String first_name, String last_name, String email, String father_name, String national_code, String address) {
		this.first_name = first_name;
		this.last_name = last_name;
		this.email = email;
		this.father_name = father_name;
		this.national_code = national_code;
		this.address = address;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * Changes the signed-in user; the mobile number and gender are not sent, so they stay.
	 */
	@Override
	protected String doInBackground(String... params) {
		try{
			// The path carries no user id; the only thing naming the user is the Bearer token, so
			// Constant.token must hold the session token before this runs.
			URL url = new URL(Constant.baseUrl + "profile/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("first_name", first_name);
			jsonParam.put("last_name", last_name);
			jsonParam.put("email", email);
			JSONObject profile = new JSONObject();
			profile.put("father_name", father_name);
			profile.put("national_code", national_code);
			profile.put("address", address);
			jsonParam.put("profile", profile);
			String profileData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// 15000 ms for connecting and for reading; a stall past that throws into the catch,
			// which returns null with status 0.
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("PATCH");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// Written and closed before getResponseCode, which finishes sending and waits for the
			// status; setDoOutput above must precede getOutputStream.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				byte[] input = profileData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// Set here before any body is read and reset only by the catch, so callers can read it
			// after the task alongside the result.
			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Only the first body line is kept, so a multi-line reply comes back cut to its
				// first line.
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
			}

			// 201 is read from the input stream like 200, since both are success statuses.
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

				// Error statuses are read from getErrorStream, as getInputStream throws for them.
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

			// The 500 body is not read; callers get a fixed {"message":"500"} JSON instead, and
			// any status not matched above falls through to the error-stream read below.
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
