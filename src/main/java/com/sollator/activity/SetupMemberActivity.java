package com.sollator.activity;

import app.ui.BaseActivity;

/**
 * The child device's setup walkthrough.
 */
public class SetupMemberActivity extends BaseActivity {
}
