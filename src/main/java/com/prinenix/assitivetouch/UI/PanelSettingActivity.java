package com.prinenix.assitivetouch.UI;

import android.app.Activity;

/**
 * Only its simple name is used, as DisplaySettingActivity's log tag.
 */
public class PanelSettingActivity extends Activity {
}
