// Stand-in for the HoloEverywhere library's SActivity, which is not served: a SherlockActivity.
package com.WelvoVik.HoloEverywhere.sherlock;

import com.actionbarsherlock.app.SherlockActivity;

public class SActivity extends SherlockActivity {
}
