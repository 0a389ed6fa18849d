/*
 * Shows the saved interval in an edit field. On Save it stores the typed number and closes, and
 * any other input leaves the screen open with a toast.
 */
package apps.brand.iGallery;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.BaseActivity;
import unnamed.ParamHelper;

/**
 * Sets the slideshow interval in seconds.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Preference key that ParamHelper stores the interval under; ParamHelper.getInt returns 3 for
     * it until a value is saved.
     */
    static final String SLIDESHOW_INTERVAL = "param_valid_slideshow_interval";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final EditText etInterval = (EditText) findViewById(R.id.etInterval);
        etInterval.setText(String.valueOf(ParamHelper.getInt(this, SLIDESHOW_INTERVAL)));
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int seconds = Integer.parseInt(etInterval.getText().toString());
                    // Zero and negative numbers fall through to the toast, as does text that is
                    // empty or too large for an int.
                    if (seconds > 0) {
                        ParamHelper.setInt(SettingActivity.this, SLIDESHOW_INTERVAL, seconds);
                        finish();
                        return;
                    }
                } catch (NumberFormatException e) {
                    // not a number: asked again below
                }
                Toast.makeText(SettingActivity.this, "Enter a number of seconds", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
