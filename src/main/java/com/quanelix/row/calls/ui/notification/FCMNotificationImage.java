/*
 * Shows a title and an image loaded by Picasso from the launching intent's "title" and "image"
 * extras, over a transparent window background, and closes when the close icon is tapped.
 */
package com.quanelix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelix.row.calls.R;
import com.squareup.picasso.Picasso;

public class FCMNotificationImage extends Activity {

    TextView headingText;
    ImageView imageView, closeButton;

    String title, imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background means only the layout's own views are drawn over the
        // screen behind it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.fcm_notification_image);

        headingText= (TextView) findViewById(R.id.txtHeading);
        imageView= (ImageView) findViewById(R.id.image_load);
        closeButton = (ImageView) findViewById(R.id.closeTxt);



        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        title = bundle.getString("title");
        // A missing key yields null here, which is then passed to Picasso as the image path.
        imageUrl = bundle.getString("image");

        try{
            // Picasso loads asynchronously, and the null callback means no success or failure
            // notice. The catch swallows exceptions thrown while starting the load for an unusable
            // path, leaving the image view empty.
            Picasso.with(getApplicationContext()).load(imageUrl).into(imageView, null);
        }catch (Exception ex){
        }

        headingText.setText(title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
