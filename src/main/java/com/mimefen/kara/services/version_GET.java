/*
 * Reads baseUrl + "devices/" with a plain GET and no Authorization header, on an AsyncTask
 * background thread. It stores the status in the shared Constant.responseCode and returns the
 * first line of the body for the statuses it checks. A 500 gives a fixed message. Any other status
 * or any exception returns null.
 */
package com.mimefen.kara.services;

import android.os.AsyncTask;

import com.mimefen.kara.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// GET:	BaseUrl + "devices/"
//		No Bearer Token

public class version_GET extends AsyncTask<String, Void, String>{


    protected void onPreExecute() {}



    /**
     * Arguments passed to execute are ignored.
     */
    protected String doInBackground(String... params) {
        try	{
            //Get URL
            HttpURLConnection con = (HttpURLConnection) new URL( Constant.baseUrl + "devices/").openConnection();

            //Set request type
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setUseCaches(false);
            // getResponseCode would also connect; all settings above must come before either call.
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

                // An unauthorized status is still handled and read from the error stream, even
                // though no token is sent.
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
        // Any unchecked status, e.g. 403, ends here: the status stays in Constant.responseCode but
        // the body is dropped and null is returned, whereas an exception also resets the status to
        // 0.
        return null;
    }

    protected void onPostExecute(String result) {}

}
