/*
 * Starts the update check. It shows a progress dialog that cannot be cancelled, creates a new
 * security token and sends an asynchronous update request. The reply goes to UpdateCheckCallback,
 * which reads context, progressDialog and networkType back from this object. For that reason
 * progressDialog must be assigned before the request is enqueued.
 */
package com.quanelix.row.calls.auth;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.quanelix.row.calls.R;
import com.quanelix.row.calls.data.networks.APIService;
import com.quanelix.row.calls.tinkerSupport.AppConfig;
import com.quanelix.row.calls.tinkerSupport.SessionStore;

import java.io.IOException;

import retrofit2.Retrofit;

public final class UpdateChecker {
   /**
    * Set by UpdateCheckCallback to "Wi_Fi" or "3G"; stays null until a reply is parsed.
    */
   String networkType;
   public ProgressDialog progressDialog;
   SessionStore session;
   public Context context;

   public UpdateChecker(Context context, SessionStore session) {
      this.context = context;
      this.session = session;
   }

   // asks for the current api domain and stage; UpdateCheckCallback handles the answer
   public final void checkAdaptorVersion() {
      progressDialog = new ProgressDialog(context);
      progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
      progressDialog.setCancelable(false);
      progressDialog.show();

      try {
         new TokenGenerator(session).createToken();
         // Read after createToken has stored the new token on this same session.
         final String apiKey = Base64.encodeToString(session.getSecurityToken().getBytes(), Base64.NO_WRAP);
         OkHttpClient client = new OkHttpClient().newBuilder()
                 .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                       // header replaces any existing value of the same name, where addHeader
                       // would add a second one.
                       return chain.proceed(chain.request().newBuilder()
                               .header("API-KEY", "" + apiKey)
                               .header("X-API-Key", "" + AppConfig.API_KEY)
                               .build());
                    }
                 })
                 .build();
         // The stage goes into the base URL: initRequestWithPath would encode a "/" in its path
         // argument, while the relative "update" resolves to <api domain><stage>/update.
         new Retrofit.Builder()
                 .baseUrl(AppConfig.BASE_URL + session.getApiDomain() + session.getStage() + "/")
                 .client(client)
                 .build()
                 .create(APIService.class)
                 .initRequestWithPath("update")
                 .enqueue(new UpdateCheckCallback(this));
      } catch (Exception e) {
         // A setup failure, such as a base URL Retrofit rejects, means no callback will run, so
         // the dialog is closed here.
         e.printStackTrace();
         progressDialog.dismiss();
      }
   }
}
