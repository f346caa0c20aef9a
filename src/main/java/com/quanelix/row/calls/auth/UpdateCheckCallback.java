/*
 * Handles the reply to the update request that UpdateChecker starts. From a readable JSON reply it
 * saves apiDomain and stage to the session. It then shows a dialog announcing an update, whose OK
 * button finishes the activity and exits the process. It also sets the owner's networkType from
 * the Wi-Fi state. The owner's progress dialog must already exist, because it is dismissed on
 * failure and on any non-empty body.
 */
package com.quanelix.row.calls.auth;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.config.ApiConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UpdateCheckCallback implements Callback<ResponseBody> {
   final UpdateChecker owner;

   public UpdateCheckCallback(UpdateChecker owner) {
      this.owner = owner;
   }

   public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      // A null body leaves "NULL", which fails parsing; only an empty body skips the
      // progress-dialog dismissal below.
      String body = "NULL";

      try {
         body = new String(response.body().bytes());
      } catch (IOException e) {
         e.printStackTrace();
      } catch (NullPointerException ignored) {
         ;
      }

      if(!TextUtils.isEmpty(body)) {
         try {
            JSONObject json = new JSONObject(body);
            // getString throws if apiDomain or stage is missing, and then nothing is saved and no
            // dialog is shown.
            String apiDomain = json.getString("apiDomain");
            String stage = json.getString("stage");
            ApiConfig apiConfig = new ApiConfig();
            apiConfig.apiDomain = apiDomain;
            // A fresh SessionStore made from the owner's context is used here, not owner.session.
            SessionStore session = new SessionStore(this.owner.context);
            session.setApiDomain(apiDomain);
            session.setStage(stage);
            final Dialog dialog = new Dialog(this.owner.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hd_common_dialog);
            TextView heading = (TextView)dialog.findViewById(R.id.txtHeading);
            String text = this.owner.context.getResources().getString(R.string.new_update);
            heading.setText(text);
            TextView message = (TextView)dialog.findViewById(R.id.txtMessage);
            Button okButton = (Button)dialog.findViewById(R.id.btnOk);
            text = this.owner.context.getResources().getString(R.string.new_update_message);
            message.setText(text);
            text = this.owner.context.getResources().getString(R.string.ok);
            okButton.setText(text);
            okButton.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View view) {
                  // closes the app after the update notice
                  dialog.dismiss();
                  ((Activity)UpdateCheckCallback.this.owner.context).finish();
                  // finish alone would only close this activity; exit ends the whole process.
                  System.exit(0);
               }
            });
            dialog.show();
            NetworkInfo networkInfo = ((ConnectivityManager)this.owner.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is judged from NetworkInfo's text form containing both WIFI and /CONNECTED.
            // Anything else, including missing Wi-Fi info, is recorded as 3G.
            if(networkInfo != null && networkInfo.toString().contains("WIFI") && networkInfo.toString().contains("/CONNECTED")) {
               this.owner.networkType = "Wi_Fi";
            } else {
               this.owner.networkType = "3G";
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // Reached both after successful parsing and after a JSONException, so the spinner closes
         // either way.
         this.owner.progressDialog.dismiss();
      }

   }

   /**
    * Called on transport failures such as no connection, not on HTTP error codes.
    */
   public final void onFailure(Call<ResponseBody> call, Throwable t) {
      this.owner.progressDialog.dismiss();
      Toast.makeText(this.owner.context, "Oops! something went wrong. We couldn't connect to Voxwave network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
   }
}
