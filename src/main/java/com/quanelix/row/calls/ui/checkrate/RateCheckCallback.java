/*
 * Handles the rate-lookup reply sent by RateCheckRequest. On any code other than 400 or 401, it
 * dismisses the loader and parses the JSON body. If status is "true" and the session holds a
 * balance, it computes the whole minutes left from the balance and the rate, writes them into the
 * static views of CheckRates, animates the result panel open and locks the number input. On 400 or
 * 401, it starts a token refresh and asks the user to retry. Every other outcome, including a
 * network failure, dismisses the loader and shows a retry toast.
 */
package com.quanelix.row.calls.ui.checkrate;

import okhttp3.ResponseBody;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.quanelix.row.calls.auth.TokenRefresher;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class RateCheckCallback implements Callback<ResponseBody> {
    final RateCheckRequest request;

    RateCheckCallback(RateCheckRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Retrofit returns a null body() for any non-2xx code, so such replies end as "NULL" and
        // show a retry toast.
        if (response.code() != 400 && response.code() != 401) {
            request.progressBar.dismiss();
            // "NULL" stays when the body is missing or unreadable. It is not empty, so it reaches
            // the JSON parser, fails there and the user is asked to retry.
            String body = "NULL";
            try {
                body = new String(response.body().bytes());
            } catch (IOException e) {
                e.printStackTrace();
                body = "NULL";
            } catch (NullPointerException e) {
                //body is null
            }
            try {
                // This is true only for a zero-length body, because a missing body leaves "NULL".
                if (TextUtils.isEmpty(body)) {//Nothing was returned from server

                    Toast.makeText(request.context, "Please try again ", Toast.LENGTH_LONG).show();

                } else {//We have a response from the server

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.getString("status").equals("true")) {
                            String rate = jsonObject.getString("rate");
                            if (request.session.getBalance() != null) {
                                // Balance may be stored with a minus sign
                                int minutesLeft = (int) (Double.parseDouble(request.session.getBalance().replace("-", ""))
                                        / Double.parseDouble(rate));
                                // The cast truncates: a balance of "-12.5" and a rate of "0.4"
                                // give 12.5 / 0.4 = 31.25, so 31 minutes. A rate of "0" makes the
                                // quotient infinite, which casts to Integer.MAX_VALUE.
                                CheckRates.minutesLeftText.setText("You have  : " + minutesLeft + " minutes left.");
                                CheckRates.ratePerMinuteText.setText(rate + " credits per minute");
                                expand(CheckRates.rateValueLayout);
                                // Once the tap target is hidden and the input is locked, no
                                // further lookup can be started from these views.
                                CheckRates.rechargeLayout.setVisibility(View.GONE);
                                CheckRates.countryCodePicker.setVisibility(View.GONE);
                                CheckRates.countryCodeText.setVisibility(View.VISIBLE);
                                CheckRates.phoneInput.setFocusable(false);
                                CheckRates.phoneInput.setFocusableInTouchMode(false);
                                CheckRates.phoneInput.setClickable(false);
                            } else {
                                Toast.makeText(request.context, "Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(request.context, "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(request.context, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric balance or rate ends here: the loader is already gone and the
                // user is asked to retry.
                e.printStackTrace();
                Toast.makeText(request.context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The current lookup is not retried after the refresh, so the user has to tap again.
            new TokenRefresher(request.session, request.context).refresh();
            Toast.makeText(request.context, "please try again", Toast.LENGTH_SHORT).show();
            request.progressBar.dismiss();
        }
    }

    /**
     * Measures the view's full height, starts the view at 1 px and visible, and then grows it on
     * each frame.
     */
    private static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is set before the view is made visible, so the view starts collapsed rather
        // than at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target of 200 and a time of 0.5, the height is 100. The final frame
                // switches to WRAP_CONTENT so that later content changes resize the panel.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expand speed of 1dp/ms
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure or a cancelled call dismisses the loader and shows a retry toast, with
        // no token refresh.
        request.progressBar.dismiss();
        Toast.makeText(request.context, "Please try again ", Toast.LENGTH_LONG).show();
    }
}
