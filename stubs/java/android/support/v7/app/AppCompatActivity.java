// Stand-in for appcompat-v7's AppCompatActivity (appcompat's dependencies are not served): support-v4 r7's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
