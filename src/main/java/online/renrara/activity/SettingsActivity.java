/*
 * Hosts one page chosen by the integer goto extra from HomePage's drawer: 1 shows MyinfoJumbo, 2
 * AboutJumbo and 3 SettingTunnel, each added into the container view. Tapping the top bar closes
 * the activity.
 */
package online.renrara.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import online.renrara.R;

public class SettingsActivity extends Activity{

    RelativeLayout linear_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // draw the system bar background so the status bar color applies
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorStatus));
        }
        linear_top = findViewById(R.id.linear_top);
        linear_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the FragmentManager restores the page itself, so adding it only on a first
        // create keeps a second copy out of the container.
        if (savedInstanceState == null) {
            // A missing extra falls back to 1; any value other than 1 to 3 leaves the container
            // empty.
            int selectedPos=getIntent().getIntExtra("goto",1);

            switch (selectedPos){
                case 1:
                    getFragmentManager().beginTransaction().add(R.id.container, new MyinfoJumbo()).commit();
                    break;
                case 2:
                    getFragmentManager().beginTransaction().add(R.id.container, new AboutJumbo()).commit();
                    break;
                case 3:
                    getFragmentManager().beginTransaction().add(R.id.container, new SettingTunnel()).commit();
                    break;
            }

        }


    }
}
