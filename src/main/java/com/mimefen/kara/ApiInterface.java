package com.mimefen.kara;

import com.mimefen.kara.models.userUpload;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Calls made through ApiClient.getClient send the Bearer token and run their callbacks on the main
 * thread.
 */
public interface ApiInterface {

    // POST:	BaseUrl + "user/" + id + "/avatar/"
    // 		Bearer : token
    //		multipart: "avatar" file
    @Multipart
    @POST("user/{id}/avatar/")
    Call<userUpload> userUpload(@Path("id") int id, @Part MultipartBody.Part avatar);
}
