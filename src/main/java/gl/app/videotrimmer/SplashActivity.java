/*
 * Shows a splash screen that fills in three dots one at a time, 500 ms apart, then opens
 * HomeScreen. Each step is a Runnable that sets its dot image and posts the next step on the same
 * Handler. The chain runs dot1, dot2, dot3, then finishTask, taking about 4 × 500 = 2000 ms in
 * all.
 */
package gl.app.videotrimmer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    ImageView dotView1, dotView2, dotView3;
    /**
     * Created in initViews, and it must exist before startAnimation posts the first step.
     */
    Handler handler;

    private void initViews() {
        dotView1 = findViewById(R.id.dotpro1);
        dotView2 = findViewById(R.id.dotpro2);
        dotView3 = findViewById(R.id.dotpro3);

        handler = new Handler();

    }

    private void startAnimation() {
        handler.postDelayed(dot1Task, 500);
    }

    Runnable dot1Task = new Runnable() {
        @Override
        public void run() {

            // Drops any other queued copy of this same step, so it runs only once even if it was
            // posted twice.
            handler.removeCallbacks(dot1Task);

            dotView1.setImageResource(R.drawable.dot);
            handler.postDelayed(dot2Task, 500);
        }
    };

    Runnable dot2Task = new Runnable() {
        @Override
        public void run() {

            handler.removeCallbacks(dot2Task);
            dotView2.setImageResource(R.drawable.dot);
            handler.postDelayed(dot3Task, 500);
        }
    };

    Runnable dot3Task = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(dot3Task);
            dotView3.setImageResource(R.drawable.dot);
            handler.postDelayed(finishTask, 500);
        }
    };

    Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(finishTask);
            // Finishing the splash keeps it off the back stack, so pressing back in HomeScreen
            // does not return here.
            finish();
            startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        initViews();
        // initViews must run first, since every step uses the handler and the dot views it sets.
        startAnimation();
    }

    /**
     * Drops the pending steps, so a splash left early or rotated opens no HomeScreen of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
