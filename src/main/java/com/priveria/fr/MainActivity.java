package com.priveria.fr;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that the splash hands over to.
 */
public class MainActivity extends AppCompatActivity {
}
