/*
 * Sends one PATCH that marks an order as rejected and returns the reply body as a string, leaving
 * the HTTP status in the shared Constant.responseCode for the caller to read once the task ends.
 * The constructor stores the order id, and doInBackground builds the URL and JSON body, writes it,
 * then picks a stream by status. onPreExecute and onPostExecute do nothing, so the result reaches
 * a caller only as the task's returned value.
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

// PATCH:	BaseUrl + "order/" + id + "/"
// 			Bearer : token
//			JSON :	{ "situation" : "rejected" }

public class order_reject_PATCH extends AsyncTask<String, Void, String> {

	String id;

	public order_reject_PATCH(String id) {
		this.id = id;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * Rejects one new order of the signed-in provider.
	 */
	@Override
	protected String doInBackground(String... params) {
		try{
			URL url = new URL(Constant.baseUrl + "order/" + this.id + "/");

			//Input
			JSONObject jsonParam = new JSONObject();
			// The body is the same for every order, {"situation":"rejected"}; only the URL names
			// the order.
			jsonParam.put("situation", "rejected");
			String orderData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// 15000 ms each for connecting and reading, so a stalled connect or read throws after
			// 15 s and ends in the catch with null.
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("PATCH");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// setDoOutput above must come before getOutputStream, and the body must be written and
			// closed before getResponseCode, which completes the request and waits for the reply.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				byte[] input = orderData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// Stored before any body is read, so the caller finds the status beside the returned
			// string; only an exception below resets it.
			Constant.responseCode = httpURLConnection.getResponseCode();

			if(Constant.responseCode == Constant.success){

				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Only the first line of the body is read; a reply spread over several lines comes
				// back cut to its first line.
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

				// HttpURLConnection throws from getInputStream on a 4xx status, so these branches
				// read the error stream instead.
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

			// A 500 reply is not read; a fixed {"message":"500"} string is returned, so callers
			// still get JSON to parse.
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
