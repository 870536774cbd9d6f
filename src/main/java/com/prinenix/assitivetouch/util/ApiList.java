/*
 * Retrofit interface for three endpoints under BASE_URL: two form-encoded POSTs that send named
 * fields and one GET with no parameters. Each returns a Call that the caller must execute or
 * enqueue.
 */
package com.prinenix.assitivetouch.util;

import com.prinenix.assitivetouch.Model.ResultList;
import com.prinenix.assitivetouch.Model.Uninstall.UninstallList;
import com.prinenix.assitivetouch.Model.UpdateResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiList {
    public final static String BASE_URL="http://apphost.example/api/";

    @FormUrlEncoded
    @POST("getPallanduimList.php")
    Call<ResultList>getData(@Field("databaseName") String databaseName,
                            @Field("category") String type);


    @FormUrlEncoded
    @POST("getUpdateList.php")
    Call<UpdateResult> getUpdate(@Field("appName") String appName);

    @GET("getUninstallApp.php")
    Call< UninstallList> getUnistallApp();

}
