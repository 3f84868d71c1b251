/*
 * Shows the static help layout and does nothing beyond inflating it.
 */
package ir.dorrora.android.Service;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Guide tile: a short help text
public class guide extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
