/*
 * Retrofit declarations of the time-clock endpoints, which NetworkManager turns into a working
 * client. Each relative path is resolved against the base URL, and every {name} segment is
 * replaced by the URL-encoded @Path argument with that name. Every method returns an unstarted
 * Call that NetworkManager enqueues.
 */
package com.telreria.android.network;

import com.telreria.android.models.ClockIn;
import com.telreria.android.models.ClockOut;
import com.telreria.android.models.CompanyData;
import com.telreria.android.models.EndBreak;
import com.telreria.android.models.Login;
import com.telreria.android.models.Miles;
import com.telreria.android.models.Note;
import com.telreria.android.models.ShiftDetails;
import com.telreria.android.models.StartBreak;
import com.telreria.android.models.UserData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CipAPI {

    @GET("getCompanyUsers/{slug}")
    Call<CompanyData> getCompanyUsers(@Path("slug") String slug);

    /**
     * Arguments fill the three segments in order: username, password, then company slug.
     */
    @GET("login/{username}/{password}/{companySlug}")
    Call<Login> login(@Path("username") String username, @Path("password") String password, @Path("companySlug") String companySlug);

    @GET("getUserData/{hashId}")
    Call<UserData> getUserData(@Path("hashId") String hashId);

    @GET("getShiftDetails/{hashId}")
    Call<ShiftDetails> getShiftDetails(@Path("hashId") String hashId);

    /**
     * Longitude comes before latitude in the path; NetworkManager sends "0" for both, giving
     * clockIn/<hash>/0/0.
     */
    @GET("clockIn/{hashId}/{long}/{lat}")
    Call<ClockIn> clockIn(@Path("hashId") String hashId, @Path("long") String longitude, @Path("lat") String latitude);

    @GET("clockOut/{hashId}/{long}/{lat}")
    Call<ClockOut> clockOut(@Path("hashId") String hashId, @Path("long") String longitude, @Path("lat") String latitude);

    @GET("startBreak/{hashId}")
    Call<StartBreak> startBreak(@Path("hashId") String hashId);

    @GET("endBreak/{hashId}")
    Call<EndBreak> endBreak(@Path("hashId") String hashId);


    /**
     * Both POST endpoints send their value as a query parameter rather than a body: setMiles("h1",
     * "12") requests setMiles/h1?miles=12.
     */
    @POST("setMiles/{hashId}")
    Call<Miles> setMiles(@Path("hashId") String hashId, @Query("miles") String miles);

    @POST("setShiftNote/{hashId}")
    Call<Note> setNote(@Path("hashId") String hashId, @Query("shiftNote") String shiftNote);
}
