/*
 * Posts a charge to baseUrl + "user/" + userId + "/wallet/charge/" with the bearer token from
 * Constant.token and a JSON body of amount, Constant.platform and bank, on an AsyncTask background
 * thread. The constructor fixes the three inputs. doInBackground writes the body, stores the HTTP
 * status in the shared Constant.responseCode and returns the first line of the reply. Unlike the
 * other requests here, a 500 returns the server's own error body rather than a fixed message. Any
 * exception returns null with the status reset to 0.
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

//POST:	BaseUrl + "user/" + userId + "/wallet/charge/"
// 		Bearer : token
//		JSON: { "amount" : amount, "platform" : Constant.platform, "bank" : bank }

public class walletCharge_POST extends AsyncTask<String, Void, String> {

	/**
	 * Written as decimal text in the path, e.g. userId 42 gives "user/42/wallet/charge/".
	 */
	int userId;
	/**
	 * Sent as a JSON number exactly as given; nothing here checks its range, so zero or negative
	 * values reach the server unchanged.
	 */
	int amount;
	String bank;

	public walletCharge_POST(int userId, int amount, String bank) {
		this.userId = userId;
		this.amount = amount;
		this.bank = bank;
	}



	@Override
	protected void onPreExecute() {
		
	}


	@Override
	protected String doInBackground(String... params) {
		try{
			// Wallet charge URL
			URL url = new URL( Constant.baseUrl + "user/" + String.valueOf(userId) + "/wallet/charge/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("amount", amount);
			// platform comes from the shared Constant class, not the constructor, so it is the
			// same for every charge.
			jsonParam.put("platform", Constant.platform);
			jsonParam.put("bank", bank);
			String smsData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			// getOutputStream opens the connection, so the method and headers must already be set.
			// Closing the stream completes the body before getResponseCode sends it.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				byte[] input = smsData.getBytes(StandardCharsets.UTF_8);
				os.write(input, 0, input.length);
			}

			// This field is shared, so any later request overwrites it; read it before starting
			// another request.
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

				// Here a 500 reads the error stream, so the caller gets whatever text the server
				// sent instead of a fixed message.
				BufferedReader reader=new BufferedReader( new InputStreamReader(httpURLConnection.getErrorStream()));
				StringBuilder builder = new StringBuilder();
				String incomingLine = reader.readLine();
				if(incomingLine != null)
					builder.append(incomingLine);
				reader.close(); // This closes the inputStream

				return builder.toString();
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
