/*
 * Plays the color_item animation on the splash title, then swaps the first image for the second,
 * opens RunTimePermissionInfoActivity and finishes.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    ImageView firstImage, secondImage;
    Animation colorAnimation;
    TextView titleText;

    /**
     * The views are looked up here, so this must run after setContentView, as onCreate does.
     */
    private void startSplashAnimation() {
        firstImage = (ImageView) findViewById(R.id.image1);
        secondImage = (ImageView) findViewById(R.id.image2);
       titleText = (TextView) findViewById(R.id.tvSplash);
        colorAnimation = AnimationUtils.loadAnimation (this, R.anim.color_item);
        colorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstImage.setVisibility(View.GONE);
                secondImage.setVisibility(View.VISIBLE);

                Intent intent = new Intent(getApplicationContext(), RunTimePermissionInfoActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so going back from the
                // permission screen does not return here.
                finish();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The listener is attached before the animation starts, so onAnimationEnd fires for this
        // run.
        titleText.startAnimation (colorAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startSplashAnimation();
    }
}
