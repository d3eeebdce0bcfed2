/*
 * Start screen that shows the currently chosen frame. Tapping the frame opens
 * FramesPickerActivity, and the start button opens SelectImageActivity. The frame number lives in
 * MyApplication's shared preferences. Each display first tries a bundled drawable and, when none
 * matches, loads the image from FRAME_ADDRESS with Picasso.
 */
package com.mellavio.familyphotoframes.activity;

import static com.mellavio.familyphotoframes.MyConstants.SELECTED_FRAME_KEY;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;
import com.mellavio.familyphotoframes.utils.AppRater;
import com.mellavio.familyphotoframes.utils.DownloadFileTask;
import com.mellavio.familyphotoframes.utils.MyTools;
import com.squareup.picasso.Picasso;

public class SplashActivity extends AppCompatActivity {
    ImageView frameImageView;
    Animation topAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        frameImageView = findViewById(R.id.frameImageView);
        topAnim = AnimationUtils.loadAnimation(this, R.anim.top_animation);

        final Button button = findViewById(R.id.startButton);
        button.setOnTouchListener(MyTools.buttonTouchListener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, SelectImageActivity.class);
                startActivity(intent);
            }
        });
        AppRater.app_launched(this);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the stored frame is shown again each time, and
        // it starts another DownloadFileTask as MyApplication.onCreate does.
        super.onResume();
        int currentFrameNumber = MyApplication.getInstance().currentFrame();
        new DownloadFileTask().execute();
        int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
        // 0 means no drawable is named for this frame. For example, frame 9 without a frame_9
        // drawable is fetched from FRAME_ADDRESS followed by "9.png".
        if (frameResourceID != 0)
            frameImageView.setImageDrawable(ContextCompat.getDrawable(SplashActivity.this, frameResourceID));
        else {
            String link = MyConstants.FRAME_ADDRESS + currentFrameNumber + ".png";
            Picasso.with(MyApplication.getInstance())
                    .load(link)
                    .into(frameImageView);
        }
    }

    public void frameImageViewTapped(View view) {
        Intent intent = new Intent(SplashActivity.this, FramesPickerActivity.class);
        startActivityForResult(intent, MyConstants.FRAME_PICKER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyConstants.FRAME_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                int tempFrameNumber = data.getIntExtra(MyConstants.FRAME_NUMBER_KEY, 0);
                // The picked number is saved before the lookup, because currentFrameResourceID
                // reads it back from preferences. A missing extra falls back to frame 0.
                MyApplication.getInstance().sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, tempFrameNumber).apply();
                int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
                if (frameResourceID != 0)
                    frameImageView.setImageDrawable(ContextCompat.getDrawable(SplashActivity.this, frameResourceID));
                else {
                    // Uses the returned number directly, which is the value just saved, so the
                    // download link matches the stored choice.
                    String link = MyConstants.FRAME_ADDRESS + tempFrameNumber + ".png";
                    Picasso.with(MyApplication.getInstance())
                            .load(link)
                            .into(frameImageView);
                }
            }
        }
    }
}
