/*
 * Asynchronous client for the endpoints declared in CipAPI. Each public method builds one Call,
 * enqueues it, and reports to the given OnCallbackListener. onSuccess receives the parsed body
 * when the HTTP code is exactly 200. Any other response reaches onFailure as an HttpException, and
 * transport or parsing errors reach it as the Throwable that Retrofit reports. Every body is
 * passed on as a ResponseResult, so callers cast it to the model type of the request they made.
 */
package com.telreria.android.network;

import android.content.Context;
import android.util.Log;

import com.telreria.android.AppConstants;
import com.telreria.android.models.ClockIn;
import com.telreria.android.models.ClockOut;
import com.telreria.android.models.CompanyData;
import com.telreria.android.models.EndBreak;
import com.telreria.android.models.Login;
import com.telreria.android.models.Miles;
import com.telreria.android.models.Note;
import com.telreria.android.models.ResponseResult;
import com.telreria.android.models.ShiftDetails;
import com.telreria.android.models.StartBreak;
import com.telreria.android.models.UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    /**
     * One listener serves every request type; on Android, Retrofit runs these callbacks on the
     * main thread, so a listener may update views directly.
     */
    public interface OnCallbackListener {
        // declare callbacks
        void onSuccess(ResponseResult result);
        void onFailure(Throwable t);
    }

    /**
     * Built in the constructor; each NetworkManager instance creates its own Retrofit client.
     */
    CipAPI cipAPI;
    /**
     * The Gson converter parses each JSON body into the model class named in the CipAPI return
     * type.
     */
    public NetworkManager() {
        // create an instance of your endpoint interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // create your interface object
        cipAPI = retrofit.create(CipAPI.class);
    }

    /**
     * Fetches the users of the company given by the slug; this request also logs the error message
     * when the call fails.
     */
    public void getCompanyUsers(String slug, final OnCallbackListener listener, Context context) {
        // get your call object
        Call<CompanyData> call = cipAPI.getCompanyUsers(slug);
        call.enqueue(new Callback<CompanyData>() {
            @Override
            public void onResponse(Call<CompanyData> call, Response<CompanyData> response) {
                // isSuccessful alone accepts any 2xx code; the added check sends e.g. a 204 to
                // onFailure as an HttpException whose code() is 204.
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    // Logs the status at warn level after the listener has returned, so anything
                    // the listener does happens first.
                    Log.w("companyData", response.body().getStatus());
                } else {
                    // HttpException keeps the Response, so the listener can read its status code
                    // and error body.
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<CompanyData> call, Throwable t) {
                // Only this request logs the failure here before passing the error on; the other
                // methods pass it on directly.
                Log.e("Error ", "" + t.getMessage());
                // handle the failure
                listener.onFailure(t);
            }
        });
    }


    /**
     * Same success rule as getCompanyUsers; the three arguments are passed unchanged to
     * CipAPI.login.
     */
    public void login(String username, String password, String companySlug, final OnCallbackListener listener) {
        // get your call object
        Call<Login> call = cipAPI.login(username, password, companySlug);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }

    /**
     * Requests user data for the given hash; the success and failure handling matches the other
     * methods.
     */
    public void getUserData(String hash, final OnCallbackListener listener) {
        // get your call object
        Call<UserData> call = cipAPI.getUserData(hash);
        call.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }


    /**
     * Requests the shift details for the given hash, with the same success rule of exactly 200.
     */
    public void getShiftDetails(String hash, final OnCallbackListener listener) {
        // get your call object
        Call<ShiftDetails> call = cipAPI.getShiftDetails(hash);
        call.enqueue(new Callback<ShiftDetails>() {
            @Override
            public void onResponse(Call<ShiftDetails> call, Response<ShiftDetails> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<ShiftDetails> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }


    /**
     * Only the hash comes from the caller; the listener receives the ClockIn body on success.
     */
    public void requestClockIn(String hash, final OnCallbackListener listener) {
        // get your call object; longitude and latitude are sent as "0"
        Call<ClockIn> call = cipAPI.clockIn(hash, "0", "0");
        call.enqueue(new Callback<ClockIn>() {
            @Override
            public void onResponse(Call<ClockIn> call, Response<ClockIn> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<ClockIn> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }


    /**
     * Mirrors requestClockIn on the clock-out endpoint.
     */
    public void requestClockOut(String hash, final OnCallbackListener listener) {
        // get your call object
        Call<ClockOut> call = cipAPI.clockOut(hash, "0", "0");
        call.enqueue(new Callback<ClockOut>() {
            @Override
            public void onResponse(Call<ClockOut> call, Response<ClockOut> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<ClockOut> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }

    /**
     * Break start sends only the hash in the path.
     */
    public void startBreak(String hash, final OnCallbackListener listener) {
        // get your call object
        Call<StartBreak> call = cipAPI.startBreak(hash);
        call.enqueue(new Callback<StartBreak>() {
            @Override
            public void onResponse(Call<StartBreak> call, Response<StartBreak> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<StartBreak> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }

    /**
     * Break end sends only the hash in the path, like startBreak.
     */
    public void endBreak(String hash, final OnCallbackListener listener) {
        // get your call object
        Call<EndBreak> call = cipAPI.endBreak(hash);
        call.enqueue(new Callback<EndBreak>() {
            @Override
            public void onResponse(Call<EndBreak> call, Response<EndBreak> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<EndBreak> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }

    /**
     * miles is sent as the query parameter "miles"; Retrofit leaves out a query parameter whose
     * value is null.
     */
    public void setMiles(String hash, String miles,  final OnCallbackListener listener) {
        // get your call object
        Call<Miles> call = cipAPI.setMiles(hash, miles);
        call.enqueue(new Callback<Miles>() {
            @Override
            public void onResponse(Call<Miles> call, Response<Miles> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<Miles> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }

    /**
     * The note is sent as the query parameter "shiftNote", URL-encoded by Retrofit, so spaces and
     * symbols in the text are allowed.
     */
    public void setNote(String hash, String shiftNote,  final OnCallbackListener listener) {
        // get your call object
        Call<Note> call = cipAPI.setNote(hash, shiftNote);
        call.enqueue(new Callback<Note>() {
            @Override
            public void onResponse(Call<Note> call, Response<Note> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    listener.onSuccess(response.body());
                    Log.w("loginData", response.body().getStatus());
                } else {
                    listener.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<Note> call, Throwable t) {
                // handle the failure
                listener.onFailure(t);
            }
        });
    }
}
