/*
 * Handles a balance-check reply by parsing its JSON body and, when status is the string "true",
 * writing balance, rate and message into the shared static fields on AppConfig. Replies with code
 * 400 or 401, transport failures, unreadable bodies and bad JSON all leave those fields unchanged.
 * Nothing is shown to the user on any path.
 */
package com.quanelix.row.calls.ui.checkrate;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.quanelix.row.calls.tinkerSupport.AppConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BalanceCheckCallback implements Callback<ResponseBody> {
    final RateCheckRequest request;

    public BalanceCheckCallback(RateCheckRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Auth rejections are dropped here, and no token refresh is started.
        if (response.code() == 400 || response.code() == 401) {
            return;
        }


        // If the body is null or cannot be read, "NULL" stays. It is not empty, so it reaches the
        // JSON parser, which throws, and the exception is caught below.
        String body = "NULL";
        try {
            body = new String(response.body().bytes());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            //body is null
        }
        try {
            if (!TextUtils.isEmpty(body)) {//We have a response from the server


                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // getString throws JSONException when a key is absent, so a reply missing
                    // status, rate, balance or message changes nothing.
                    if (jsonObject.getString("status").equals("true")) {
                        String rate = jsonObject.getString("rate");


                        // A balance or rate that is not a number stores nothing, like a missing key.
                        double balance = 0;
                        double rateConverted = 0;
                        try {
                            balance = Double.parseDouble(jsonObject.getString("balance"));
                            rateConverted = Double.parseDouble(rate);

                        } catch (NumberFormatException e) {
                            return;
                        }


                        String message = jsonObject.getString("message");


                        // All values are read before any field is written, so a failed read never
                        // leaves the three fields partly updated.
                        AppConfig.balance = balance;
                        AppConfig.rate = rateConverted;


                        AppConfig.message = message;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
