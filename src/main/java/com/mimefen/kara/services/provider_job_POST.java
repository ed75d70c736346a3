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

// POST:	BaseUrl + "provider/job/"
// 			Bearer : token
//			JSON :	{ "user" : userId, "job" : job_id, "price" : price }

public class provider_job_POST extends AsyncTask<String, Void, String> {

	/**
	 * The three ints go out as JSON numbers under "user", "job" and "price".
	 */
	int userId;
	int job_id;
	int price;

	public provider_job_POST(int userId, int job_id, int price) {
		this.userId = userId;
		this.job_id = job_id;
		this.price = price;
	}


	@Override
	protected void onPreExecute() {}

	/**
	 * Offers a price on a job; the offer waits for review, so it comes back inactive.
	 */
	@Override
	protected String doInBackground(String... params) {
		// The params are ignored. Success, created, badRequest, unAuthorised and notFound all
		// return a body string, so callers tell them apart by Constant.responseCode.
		try{
			// Constant.baseUrl must end with a slash.
			URL url = new URL(Constant.baseUrl + "provider/job/");

			//Input
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("user", userId);
			jsonParam.put("job", job_id);
			jsonParam.put("price", price);
			String jobData = jsonParam.toString();

			// Setup HttpURLConnection class to send and receive data from url
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + Constant.token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");

			//Set up output stream manager to write the data to the connection
			httpURLConnection.setDoInput(true);
			// All headers and flags must be set before getOutputStream, which opens the
			// connection; setting them later throws IllegalStateException.
			httpURLConnection.setDoOutput(true);
			// The body has to be written and the stream closed before getResponseCode, which
			// finishes the request and reads the reply.
			try (OutputStream os = httpURLConnection.getOutputStream()) {
				// UTF-8, as the Content-Type header declares.
				byte[] input = jobData.getBytes(StandardCharsets.UTF_8);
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

			// A 500 body is never read; this fixed JSON takes its place. Any other status falls to
			// the read below, which throws into the catch when getErrorStream is null, as it is
			// below 400.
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
