package app.eltalin.android;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class WelcomeActivity extends AppCompatActivity {
}
