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

// POST:	BaseUrl + "sheba/"
// 			Bearer : token
//			JSON :	{ "user" : userId, "sheba" : sheba, "bank" : bank, "name" : name }

public class sheba_POST extends AsyncTask<String, Void, String> {

	/**
	 * userId goes out as a JSON number; JSONObject.put drops null values, so a null sheba, bank or
	 * name is left out of the body.
	 */
	int userId;
	String sheba;
	String bank;
	String name;

	public sheba_POST(int userId, String sheba, String bank, String name) {
		this.userId = userId;
		this.sheba = sheba;
		this.bank = bank;
		this.name = name;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * Adds a bank account of the signed-in user.
	 */
	@Override
	protected String doInBackground(String... params) {
		// The params are ignored. Success, created, badRequest, unAuthorised and notFound all
		// return a body, so Constant.responseCode must be checked to tell them apart.
		try{
			// Constant.baseUrl must end with a slash.
			URL url = new URL(Constant.baseUrl + "sheba/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("user", userId);
			jsonParam.put("sheba", sheba);
			jsonParam.put("bank", bank);
			jsonParam.put("name", name);
			String shebaData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			// Request properties are fixed from here on: getOutputStream connects, and setting
			// them afterwards throws IllegalStateException.
			httpURLConnection.setDoOutput(true);
			// Writing must finish before getResponseCode, which sends the request and reads the
			// reply.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				// UTF-8, as declared in the Content-Type header.
				byte[] input = shebaData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Only the first line of the reply is returned.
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

			// A 500 body is not read; callers get this fixed JSON. Any other status goes to the
			// read below, which throws into the catch when getErrorStream is null, as it is below
			// 400.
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
